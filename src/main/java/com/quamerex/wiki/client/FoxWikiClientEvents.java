package com.quamerex.wiki.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Client tick work shared by both loaders.
 */
public final class FoxWikiClientEvents {
    /**
     * A chat command runs while the chat screen is open, and that screen closes right after, so a
     * screen asked for by a command opens on the next tick.
     */
    private static Screen pendingScreen;

    private FoxWikiClientEvents() {
    }

    static void openNextTick(Screen screen) {
        pendingScreen = screen;
    }

    public static void onClientTick(Minecraft minecraft) {
        if (pendingScreen != null) {
            Screen screen = pendingScreen;
            pendingScreen = null;
            minecraft.setScreen(screen);
        }
        // Items unlock while the player plays; a null player drops the unlock state. An open item
        // archive observes every frame and rebuilds its list on a change, so it is left to do so.
        if (!(minecraft.screen instanceof FoxItemWikiScreen)) {
            FoxItemWikiUnlockState.observeInventory(minecraft.player);
        }
    }
}
