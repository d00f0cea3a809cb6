/*
 * Reads an optional mod's disabled-skill list through reflection on the server and mirrors it to
 * clients. refresh runs on server start and every 20 ticks. When the list differs from the last
 * payload, it builds a new payload and sends it to each player whose connection has the channel. A
 * joining player gets the cached payload when nothing new was sent. All state is static and tied
 * to the server recorded at start.
 */
package com.quamerex.wiki.neoforge.compat;

import com.quamerex.wiki.compat.FoxSkillBlacklistState;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class FoxSkillBlacklistSync {
    /**
     * Ticks from any other server instance are ignored, and a stop resets state only when it
     * matches this instance.
     */
    private static MinecraftServer activeServer;
    /**
     * Starts empty, so a list that reads empty never causes a broadcast, only per-login sends.
     */
    private static FoxSkillBlacklistPayload lastPayload = new FoxSkillBlacklistPayload(Set.of());
    private static int ticks;
    private static boolean lookupAttempted;
    private static boolean warned;
    /**
     * Both stay null when the mod is absent or the lookup failed, which makes every read return an
     * empty set.
     */
    private static Object blacklistConfig;
    private static Method getDisabledSkills;

    private FoxSkillBlacklistSync() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(FoxSkillBlacklistSync::registerPayloads);
        NeoForge.EVENT_BUS.addListener(FoxSkillBlacklistSync::onServerStarted);
        NeoForge.EVENT_BUS.addListener(FoxSkillBlacklistSync::onServerStopped);
        NeoForge.EVENT_BUS.addListener(FoxSkillBlacklistSync::onLogin);
        NeoForge.EVENT_BUS.addListener(FoxSkillBlacklistSync::onServerTick);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The channel is registered as optional, so peers without it can still connect.
        // enqueueWork defers the state update to the client main thread.
        event.registrar("1")
                .optional()
                .playToClient(
                        FoxSkillBlacklistPayload.TYPE,
                        FoxSkillBlacklistPayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() ->
                                FoxSkillBlacklistState.update(payload.skills())
                        )
                );
    }

    private static void onServerStarted(ServerStartedEvent event) {
        activeServer = event.getServer();
        ticks = 0;
        // Resetting to empty first means a non-empty list is broadcast as soon as the server
        // starts, whatever a previous server left cached.
        lastPayload = new FoxSkillBlacklistPayload(Set.of());
        refresh(activeServer);
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        if (activeServer == event.getServer()) {
            activeServer = null;
            lastPayload = new FoxSkillBlacklistPayload(Set.of());
            ticks = 0;
        }
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // When refresh sent nothing, because the list is unchanged or too large, the cached
            // payload goes to the joining player alone.
            if (!refresh(player.server)) {
                send(player, lastPayload);
            }
        }
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer() != activeServer) {
            return;
        }
        // The counter resets at 20, so refresh runs on every 20th tick, once per second at the
        // normal tick rate.
        if (++ticks >= 20) {
            ticks = 0;
            refresh(event.getServer());
        }
    }

    private static boolean refresh(MinecraftServer server) {
        Set<ResourceLocation> current = readServerBlacklist();
        if (lastPayload.skills().equals(current)) {
            return false;
        }

        try {
            // An oversized list makes the constructor throw before lastPayload changes. The
            // comparison then fails on every refresh and is retried, but only the first warning is
            // logged.
            FoxSkillBlacklistPayload payload = new FoxSkillBlacklistPayload(current);
            lastPayload = payload;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                send(player, payload);
            }
            return true;
        } catch (IllegalArgumentException exception) {
            warnOnce("Unable to synchronize an oversized skill blacklist", exception);
            return false;
        }
    }

    private static void send(ServerPlayer player, FoxSkillBlacklistPayload payload) {
        // Clients that did not register this channel are skipped instead of being sent a payload
        // they cannot handle.
        if (player.connection.hasChannel(FoxSkillBlacklistPayload.TYPE)) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    private static Set<ResourceLocation> readServerBlacklist() {
        // The blacklist mod is optional, so its API is looked up reflectively once.
        if (!lookupAttempted) {
            // Set before the attempt, so a failed lookup is never retried.
            lookupAttempted = true;
            if (ModList.get().isLoaded("tensura_skill_disabled")) {
                try {
                    Class<?> configClass = Class.forName(
                            "com.tensuraskilldisabled.config.SkillBlacklistConfig"
                    );
                    blacklistConfig = configClass.getMethod("getInstance").invoke(null);
                    getDisabledSkills = configClass.getMethod("getDisabledSkills");
                } catch (ReflectiveOperationException | LinkageError exception) {
                    warnOnce("Unable to access the optional skill blacklist API", exception);
                }
            }
        }

        if (blacklistConfig == null || getDisabledSkills == null) {
            return Set.of();
        }

        try {
            Object value = getDisabledSkills.invoke(blacklistConfig);
            if (!(value instanceof Set<?> configured)) {
                warnOnce("Unexpected optional skill blacklist API result", null);
                return Set.of();
            }

            Set<ResourceLocation> result = new HashSet<>();
            for (Object entry : configured) {
                // Non-string entries, and strings that fail to parse as resource locations, are
                // dropped silently.
                if (entry instanceof String skillId) {
                    ResourceLocation id = ResourceLocation.tryParse(skillId);
                    if (id != null) {
                        result.add(id);
                    }
                }
            }
            return Set.copyOf(result);
        } catch (ReflectiveOperationException | LinkageError exception) {
            warnOnce("Unable to read the optional server skill blacklist", exception);
            return Set.of();
        }
    }

    /**
     * One static flag covers every message, so after the first warning all later ones are dropped
     * for the rest of the process.
     */
    private static void warnOnce(String message, Throwable exception) {
        if (warned) {
            return;
        }
        warned = true;
        if (exception == null) {
            LogUtils.getLogger().warn(message);
        } else {
            LogUtils.getLogger().warn(message, exception);
        }
    }
}
