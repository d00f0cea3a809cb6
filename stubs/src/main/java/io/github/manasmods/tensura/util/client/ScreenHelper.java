// Stand-in for the host mod's ScreenHelper: the menu tabs on both sides of its GUIs, which switch
// between the host's menus, and the click sound. The menu switch only prints the menu it would open.
package io.github.manasmods.tensura.util.client;

import dev.architectury.platform.Platform;

import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class ScreenHelper {
    public static final ResourceLocation MENU_TAB = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/menu_tab.png");
    public static final int TAB_WIDTH = 28;
    public static final int TAB_HEIGHT = 26;
    public static final int TAB_SPACING = 27;
    public static final int LEFT_TAB_X = -24;
    public static final int RIGHT_TAB_X = 252;
    public static final int FIRST_TAB_Y = 4;
    /** TrBeyond adds its menu as one more tab below the right-hand ones. */
    public static final int TRBEYOND_MENU = 8;

    private ScreenHelper() {
    }

    /**
     * perSide tabs on the left (menus 0 to perSide - 1) and on the right (the menus after those),
     * plus TrBeyond's when it is loaded.
     */
    public static List<SimpleButton> getMenuTabs(int perSide, int guiLeft, int guiTop) {
        List<SimpleButton> tabs = new ArrayList<>();
        for (int menu = 0; menu < perSide * 2; menu++) {
            int column = menu < perSide ? LEFT_TAB_X : RIGHT_TAB_X;
            tabs.add(tab(guiLeft + column, guiTop + FIRST_TAB_Y + menu % perSide * TAB_SPACING, menu));
        }
        if (Platform.isModLoaded("trbeyond")) {
            tabs.add(tab(guiLeft + RIGHT_TAB_X, guiTop + FIRST_TAB_Y + perSide * TAB_SPACING, TRBEYOND_MENU));
        }
        return tabs;
    }

    private static SimpleButton tab(int x, int y, int menu) {
        return new SimpleButton(x, y, TAB_WIDTH, TAB_HEIGHT, MENU_TAB, button -> {
            clicked();
            openMenu(menu);
        });
    }

    /** Plays the click sound, which the stand-in has none of. */
    public static void clicked() {
    }

    /** The host's menu switch. */
    public static void openMenu(int menu) {
        System.out.println("[host] menu switch: " + menu);
    }
}
