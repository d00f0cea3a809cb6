// Stand-in for the host mod's IScrollBar: a list's scroll bar, its 15 px handle and the maths from
// handle position to the list's first visible row.
package io.github.manasmods.tensura.client.screen.templates;

import io.github.manasmods.tensura.util.client.RenderHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public interface IScrollBar {
    ResourceLocation SCROLL_BAR = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/scroll_bar.png");
    int HANDLE_HEIGHT = 15;

    int getScrollBarX();

    int getScrollBarY();

    int getScrollBarTotalSpace();

    int getScrollBarListSize();

    int getScrollBarRenderCount();

    float getScrollOffset();

    boolean isScrolling();

    void setListStartIndex(int value);

    void setScrolling(boolean value);

    void setScrollOffset(float value);

    private int hiddenRows() {
        return Math.max(0, getScrollBarListSize() - getScrollBarRenderCount());
    }

    private void applyOffset(float offset) {
        setScrollOffset(Math.clamp(offset, 0.0F, 1.0F));
        setListStartIndex(Math.round(getScrollOffset() * hiddenRows()));
    }

    default void renderScrollBar(GuiGraphics graphics, int mouseX, int mouseY) {
        int handleY = getScrollBarY() + (int) (getScrollOffset() * (getScrollBarTotalSpace() - HANDLE_HEIGHT));
        graphics.blit(SCROLL_BAR, getScrollBarX(), handleY, hiddenRows() > 0 ? 0.0F : 6.0F, 0.0F, 6, HANDLE_HEIGHT, 12,
                HANDLE_HEIGHT);
    }

    /** A press on the track of a list longer than it shows starts dragging the handle there. */
    default boolean clickedScrollBar(double mouseX, double mouseY) {
        if (hiddenRows() == 0 || !RenderHelper.mouseOver(mouseX, mouseY, getScrollBarX(), getScrollBarX() + 6,
                getScrollBarY(), getScrollBarY() + getScrollBarTotalSpace())) {
            return false;
        }
        setScrolling(true);
        return draggedScrollBar(mouseY);
    }

    default boolean draggedScrollBar(double mouseY) {
        if (!isScrolling() || hiddenRows() == 0) {
            return false;
        }
        applyOffset((float) (mouseY - getScrollBarY() - HANDLE_HEIGHT / 2.0) / (getScrollBarTotalSpace() - HANDLE_HEIGHT));
        return true;
    }

    /** One notch moves one row; zero only brings the offset back into range for a new list size. */
    default void scrolledScrollBar(double delta) {
        if (hiddenRows() == 0) {
            setScrollOffset(0.0F);
            setListStartIndex(0);
            return;
        }
        applyOffset((float) (getScrollOffset() - delta / hiddenRows()));
    }
}
