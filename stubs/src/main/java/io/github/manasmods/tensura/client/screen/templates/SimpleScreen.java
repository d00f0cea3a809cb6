// Stand-in for the host mod's SimpleScreen: a screen whose fixed-size GUI is centred in the window.
package io.github.manasmods.tensura.client.screen.templates;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public abstract class SimpleScreen extends Screen {
    protected final int imageWidth;
    protected final int imageHeight;
    protected int guiLeft;
    protected int guiTop;
    protected int guiCenterX;
    protected int guiCenterY;
    /** Whether the world behind is darkened; the stand-in draws no world. */
    protected boolean shouldFade = true;
    /** When false, the screen draws its widgets itself through renderWidgets. */
    protected boolean shouldRenderWidgets = true;
    protected Player player;

    protected SimpleScreen(Component title, int imageWidth, int imageHeight) {
        super(title);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    protected void init() {
        this.player = this.minecraft.player;
        this.guiLeft = (this.width - this.imageWidth) / 2;
        this.guiTop = (this.height - this.imageHeight) / 2;
        this.guiCenterX = this.guiLeft + this.imageWidth / 2;
        this.guiCenterY = this.guiTop + this.imageHeight / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        if (this.shouldRenderWidgets) {
            this.renderWidgets(graphics, mouseX, mouseY, partialTick);
        }
        this.renderDeferredTooltip(graphics, mouseX, mouseY);
    }

    protected void renderWidgets(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : this.children()) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }
}
