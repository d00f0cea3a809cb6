// Stand-in for Minecraft's Font: every glyph is 6 px wide and a line is 9 px high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class Font {
    public static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    /**
     * Counts every code point as 6 px, where Minecraft's Font adds up each glyph's own advance, so
     * widths and wrap points here differ from the game's.
     */
    public int width(String text) {
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int count = Math.max(0, Math.min(text.codePointCount(0, text.length()), maxWidth / GLYPH_WIDTH));
        return text.substring(0, text.offsetByCodePoints(0, count));
    }

    /** Wraps at the last space that fits, or mid-word when a word alone is too wide. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.codePointCount(0, rest.length()) > perLine) {
                int end = rest.offsetByCodePoints(0, perLine);
                int space = rest.lastIndexOf(' ', end);
                int cut = space > 0 ? space : end;
                lines.add(new FormattedCharSequence(rest.substring(0, cut), text.getStyle()));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(new FormattedCharSequence(rest, text.getStyle()));
        }
        return lines;
    }
}
