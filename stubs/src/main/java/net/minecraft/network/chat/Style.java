// Stand-in for Minecraft's Style; only the colour is kept.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor color) {
    public static final Style EMPTY = new Style(null);

    public TextColor getColor() {
        return color;
    }

    public Style withColor(int rgb) {
        return new Style(TextColor.fromRgb(rgb));
    }

    public Style withColor(ChatFormatting formatting) {
        return withColor(formatting.getColor());
    }
}
