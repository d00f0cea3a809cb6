package com.quamerex.wiki.client;

import com.quamerex.wiki.QuameRexWiki;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the unread marker beside a skill the player has not viewed yet.
 */
public final class FoxWikiMarker {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(QuameRexWiki.MOD_ID,
            "textures/gui/unread_marker.png");

    private FoxWikiMarker() {
    }

    public static void render(GuiGraphics graphics, int x, int y, int size) {
        graphics.blit(TEXTURE, x, y, 0.0F, 0.0F, size, size, size, size);
    }
}
