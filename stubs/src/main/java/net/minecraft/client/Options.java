// Stand-in for Minecraft's Options: only the language code.
package net.minecraft.client;

public final class Options {
    public String languageCode = "en_us";
}
