// Stand-in for the game window: its GUI-scaled size.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width;
    private int height;

    public Window(int width, int height) {
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * No GUI scale is applied, unlike Minecraft's Window.
     */
    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }
}
