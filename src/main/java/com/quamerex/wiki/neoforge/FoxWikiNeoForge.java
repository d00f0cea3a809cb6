/*
 * Entry point for the mod id "quamerex_wiki". It registers the skill blacklist sync on both sides,
 * and adds the client listeners only on the physical client.
 */
package com.quamerex.wiki.neoforge;

import com.quamerex.wiki.neoforge.client.FoxWikiNeoForgeClient;
import com.quamerex.wiki.neoforge.compat.FoxSkillBlacklistSync;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod("quamerex_wiki")
public final class FoxWikiNeoForge {
    public FoxWikiNeoForge(IEventBus modEventBus) {
        FoxSkillBlacklistSync.register(modEventBus);
        // A dedicated server skips this branch, so it never registers the client tick, command or
        // logout listeners.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            FoxWikiNeoForgeClient.register();
        }
    }
}
