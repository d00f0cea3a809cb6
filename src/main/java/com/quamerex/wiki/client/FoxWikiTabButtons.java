package com.quamerex.wiki.client;

import com.quamerex.wiki.QuameRexWiki;
import dev.architectury.platform.Platform;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

/**
 * Puts the wiki's own tab in place of the host's third right menu tab and, when TrBeyond is
 * loaded, takes over that mod's tab below the right-hand ones. The places follow the host's tab
 * layout: right-hand tabs 28x26 at guiLeft + 252, from guiTop + 4, 27 px apart.
 */
public final class FoxWikiTabButtons {
    private static final ResourceLocation TAB_BASE = ResourceLocation.fromNamespaceAndPath(QuameRexWiki.MOD_ID,
            "textures/gui/menu_tab.png");
    private static final ResourceLocation WIKI_TAB = ResourceLocation.fromNamespaceAndPath(QuameRexWiki.MOD_ID,
            "textures/gui/wiki_tab.png");
    private static final ResourceLocation TRBEYOND_TAB = ResourceLocation.fromNamespaceAndPath(QuameRexWiki.MOD_ID,
            "textures/gui/trbeyond_tab.png");
    private static final int RIGHT_TAB_X = 252;
    private static final int FIRST_TAB_Y = 4;
    private static final int TAB_SPACING = 27;
    private static final int TAB_WIDTH = 28;
    private static final int TAB_HEIGHT = 26;
    private static final int WIKI_TAB_INDEX = 2;
    private static final int TRBEYOND_TAB_INDEX = 4;

    /**
     * TrBeyond's own tab, hidden by disableTrBeyondTab; the replacement button presses it.
     */
    private static SimpleButton trBeyondTab;

    private FoxWikiTabButtons() {
    }

    public static void disableOriginalThirdRightTab(Screen screen, int left, int top) {
        disableTab(screen, left + RIGHT_TAB_X, tabY(top, WIKI_TAB_INDEX));
    }

    public static SimpleButton createMainButton(int left, int top) {
        return new SimpleButton(left + RIGHT_TAB_X, tabY(top, WIKI_TAB_INDEX), TAB_WIDTH, TAB_HEIGHT, WIKI_TAB, button -> {
            ScreenHelper.clicked();
            Minecraft.getInstance().setScreen(new FoxWikiScreen());
        });
    }

    public static boolean isTrBeyondLoaded() {
        return Platform.isModLoaded("trbeyond");
    }

    public static void disableTrBeyondTab(Screen screen, int left, int top) {
        trBeyondTab = disableTab(screen, left + RIGHT_TAB_X, tabY(top, TRBEYOND_TAB_INDEX));
    }

    public static SimpleButton createTrBeyondButton(int left, int top) {
        SimpleButton original = trBeyondTab;
        return new SimpleButton(left + RIGHT_TAB_X, tabY(top, TRBEYOND_TAB_INDEX), TAB_WIDTH, TAB_HEIGHT, TRBEYOND_TAB,
                button -> {
                    if (original != null) {
                        original.onClick(original.getX(), original.getY());
                    }
                });
    }

    /**
     * Drawn before the widgets, so TrBeyond's button sits on its tab base.
     */
    public static void renderTrBeyondTabBase(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        graphics.blit(TAB_BASE, left + RIGHT_TAB_X, tabY(top, TRBEYOND_TAB_INDEX), 0.0F, 0.0F, TAB_WIDTH, TAB_HEIGHT,
                TAB_WIDTH, TAB_HEIGHT * 2);
    }

    /**
     * Drawn after the widgets: the wiki's tab in its current state, lower half of the textures.
     */
    public static void renderCurrentWikiTab(GuiGraphics graphics, Screen screen, int left, int top, int mouseX, int mouseY) {
        int x = left + RIGHT_TAB_X;
        int y = tabY(top, WIKI_TAB_INDEX);
        graphics.blit(TAB_BASE, x, y, 0.0F, TAB_HEIGHT, TAB_WIDTH, TAB_HEIGHT, TAB_WIDTH, TAB_HEIGHT * 2);
        graphics.blit(WIKI_TAB, x, y, 0.0F, TAB_HEIGHT, TAB_WIDTH, TAB_HEIGHT, TAB_WIDTH, TAB_HEIGHT * 2);
        if (RenderHelper.mouseOver(mouseX, mouseY, x, x + TAB_WIDTH, y, y + TAB_HEIGHT)) {
            screen.setTooltipForNextRenderPass(FoxWikiScreen.TITLE);
        }
    }

    private static int tabY(int top, int index) {
        return top + FIRST_TAB_Y + index * TAB_SPACING;
    }

    /**
     * Hides and deactivates the screen's button at that place and returns it, or null.
     */
    private static SimpleButton disableTab(Screen screen, int x, int y) {
        for (AbstractWidget widget : screen.children()) {
            if (widget instanceof SimpleButton button && button.getX() == x && button.getY() == y && button.visible) {
                button.visible = false;
                button.active = false;
                return button;
            }
        }
        return null;
    }
}
