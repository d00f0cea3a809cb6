// Stand-in for Minecraft's GuiGraphics: instead of drawing, it records what would be drawn, in
// screen pixels after the pose, leaving out what the scissor cuts away, so a frame can be printed.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public final class GuiGraphics {
    public sealed interface Drawn permits Text, Blit, Fill, Tooltip {
    }

    public record Text(String text, int x, int y, int color) implements Drawn {
        @Override
        public String toString() {
            return String.format("text %d,%d #%06X \"%s\"", x, y, color & 0xFFFFFF, text);
        }
    }

    public record Blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v) implements Drawn {
        @Override
        public String toString() {
            return String.format("blit %d,%d %dx%d %s uv %.0f,%.0f", x, y, width, height, texture, u, v);
        }
    }

    public record Fill(int x1, int y1, int x2, int y2, int color, boolean outline) implements Drawn {
        @Override
        public String toString() {
            return String.format("%s %d,%d-%d,%d #%08X", outline ? "outline" : "fill", x1, y1, x2, y2, color);
        }
    }

    public record Tooltip(List<String> lines, int x, int y) implements Drawn {
        @Override
        public String toString() {
            return "tooltip " + x + "," + y + " " + lines;
        }
    }

    private final List<Drawn> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public List<Drawn> drawn() {
        return drawn;
    }

    public <T extends Drawn> List<T> drawn(Class<T> type) {
        return drawn.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public PoseStack pose() {
        return pose;
    }

    /**
     * Pushes the rectangle as given, while the game intersects it with the enclosing scissor
     * first.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors.push(new int[]{pose.x(x1), pose.y(y1), pose.x(x2), pose.y(y2)});
    }

    public void disableScissor() {
        scissors.pop();
    }

    /**
     * Items are kept or dropped whole: anything overlapping the scissor is recorded unclipped,
     * whereas the game cuts pixels at the edge.
     */
    private void record(Drawn item, int x, int y, int width, int height) {
        int[] clip = scissors.peek();
        if (clip == null || x < clip[2] && y < clip[3] && x + width > clip[0] && y + height > clip[1]) {
            drawn.add(item);
        }
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        int left = pose.x(x);
        int top = pose.y(y);
        record(new Text(text, left, top, color), left, top, pose.width(font.width(text)), pose.height(font.lineHeight));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blit(texture, x, y, (float) u, (float) v, width, height, 256, 256);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth,
            int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /**
     * uWidth, vHeight and the texture size are ignored, so nothing here reflects the UV scaling
     * the game applies.
     */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth,
            int vHeight, int textureWidth, int textureHeight) {
        int left = pose.x(x);
        int top = pose.y(y);
        int w = pose.width(width);
        int h = pose.height(height);
        record(new Blit(texture, left, top, w, h, u, v), left, top, w, h);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int left = pose.x(x1);
        int top = pose.y(y1);
        int right = pose.x(x2);
        int bottom = pose.y(y2);
        record(new Fill(left, top, right, bottom, color, false), left, top, right - left, bottom - top);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        int left = pose.x(x);
        int top = pose.y(y);
        int right = pose.x(x + width);
        int bottom = pose.y(y + height);
        record(new Fill(left, top, right, bottom, color, true), left, top, right - left, bottom - top);
    }

    /**
     * Tooltips skip the pose and scissor, and keep the point as given without the game's offset
     * and fitting to the screen edges.
     */
    public void renderTooltip(Font font, Component text, int x, int y) {
        drawn.add(new Tooltip(List.of(text.getString()), x, y));
    }

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int x, int y) {
        drawn.add(new Tooltip(lines.stream().map(FormattedCharSequence::text).toList(), x, y));
    }
}
