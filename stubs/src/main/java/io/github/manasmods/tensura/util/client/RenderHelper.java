// Stand-in for the host mod's RenderHelper: hit tests and text clipped to a width or centred in it.
package io.github.manasmods.tensura.util.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class RenderHelper {
    private RenderHelper() {
    }

    /** Left and top edges inside, right and bottom edges outside. */
    public static boolean mouseOver(double mouseX, double mouseY, int left, int right, int top, int bottom) {
        return mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
    }

    /** In the game a text wider than the box scrolls sideways; here it is drawn clipped to the box. */
    public static void drawScrollingText(GuiGraphics graphics, Font font, Component text, int x, int y, int width, int color) {
        graphics.enableScissor(x, y, x + width, y + font.lineHeight);
        graphics.drawString(font, text, x, y, color, false);
        graphics.disableScissor();
    }

    public static void drawCenteredText(GuiGraphics graphics, Font font, Component text, int x, int y, int width, int color) {
        graphics.drawString(font, text, x + Math.max(0, (width - font.width(text)) / 2), y, color, false);
    }
}
