package com.quamerex.wiki.client;

import com.quamerex.wiki.QuameRexWiki;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The two tabs above the GUI's top edge that switch between the skill wiki and the item archive.
 * Rendering and clicks share one geometry.
 */
public final class FoxWikiTopTabs {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(QuameRexWiki.MOD_ID,
            "textures/gui/top_tab.png");
    private static final int TAB_X = 8;
    private static final int TAB_WIDTH = 84;
    private static final int TAB_HEIGHT = 16;
    private static final int TAB_GAP = 2;

    public enum Tab {
        SKILL,
        ITEM
    }

    private FoxWikiTopTabs() {
    }

    /**
     * The open screen's tab is drawn as current. The texture holds the normal state above the
     * current one.
     */
    public static void render(GuiGraphics graphics, Screen screen, int left, int top, int mouseX, int mouseY) {
        Tab current = screen instanceof FoxItemWikiScreen ? Tab.ITEM : Tab.SKILL;
        Font font = Minecraft.getInstance().font;
        for (Tab tab : Tab.values()) {
            int x = tabX(tab, left);
            boolean highlighted = tab == current || over(tab, mouseX, mouseY, left, top);
            graphics.blit(TEXTURE, x, top - TAB_HEIGHT, 0.0F, highlighted ? TAB_HEIGHT : 0.0F, TAB_WIDTH, TAB_HEIGHT,
                    TAB_WIDTH, TAB_HEIGHT * 2);
            Component label = tab == Tab.SKILL ? FoxWikiScreen.TITLE : FoxItemWikiScreen.TITLE;
            graphics.drawString(font, label, x + (TAB_WIDTH - font.width(label)) / 2,
                    top - TAB_HEIGHT + (TAB_HEIGHT - font.lineHeight) / 2, tab == current ? 0xFFFFFF : 0xA0A0A0, false);
        }
    }

    /**
     * A left click on the other tab opens its screen; a click on the current tab is not handled.
     */
    public static boolean clicked(double mouseX, double mouseY, int button, int left, int top, Tab current) {
        for (Tab tab : Tab.values()) {
            if (button == 0 && tab != current && over(tab, mouseX, mouseY, left, top)) {
                ScreenHelper.clicked();
                Minecraft.getInstance().setScreen(tab == Tab.SKILL ? new FoxWikiScreen() : new FoxItemWikiScreen());
                return true;
            }
        }
        return false;
    }

    private static int tabX(Tab tab, int left) {
        return left + TAB_X + tab.ordinal() * (TAB_WIDTH + TAB_GAP);
    }

    private static boolean over(Tab tab, double mouseX, double mouseY, int left, int top) {
        int x = tabX(tab, left);
        return RenderHelper.mouseOver(mouseX, mouseY, x, x + TAB_WIDTH, top - TAB_HEIGHT, top);
    }
}
