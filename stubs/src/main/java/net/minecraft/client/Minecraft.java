// Stand-in for Minecraft's client: the one instance holding the resources, options, window,
// player and open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;

public final class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public Player player;
    public Screen screen;
    private final Window window = new Window(320, 240);
    private final ResourceManager resourceManager;

    public Minecraft(File gameDirectory, ResourceManager resourceManager) {
        this.gameDirectory = gameDirectory;
        this.resourceManager = resourceManager;
        instance = this;
        Language.inject(Language.load(resourceManager, options.languageCode));
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public Window getWindow() {
        return window;
    }

    public void setScreen(Screen next) {
        Screen previous = screen;
        screen = next;
        if (previous != null) {
            previous.removed();
        }
        if (next != null) {
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** The language menu: the chosen code, then a reload of the translations. */
    public void setLanguage(String code) {
        options.languageCode = code;
        Language.inject(Language.load(resourceManager, code));
    }

    /** The window is resized; the open screen lays itself out again. */
    public void resize(int width, int height) {
        window.setSize(width, height);
        if (screen != null) {
            screen.resize(this, width, height);
        }
    }
}
