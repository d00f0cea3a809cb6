// Stand-in for the host mod's SimpleButton: a textured button (normal state on top, hovered state
// below) that runs its action on a left click.
package io.github.manasmods.tensura.client.screen.widgets;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.resources.ResourceLocation;

public class SimpleButton extends AbstractWidget {
    private final ResourceLocation texture;
    private final OnPress onPress;

    public SimpleButton(int x, int y, int width, int height, ResourceLocation texture, OnPress onPress) {
        super(x, y, width, height);
        this.texture = texture;
        this.onPress = onPress;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(texture, x, y, 0.0F, isMouseOver(mouseX, mouseY) ? height : 0.0F, width, height, width, height * 2);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(SimpleButton button);
    }
}
