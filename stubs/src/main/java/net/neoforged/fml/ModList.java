// Stand-in for NeoForge's ModList: the loaded mods, as Architectury's Platform knows them.
package net.neoforged.fml;

import dev.architectury.platform.Platform;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return Platform.isModLoaded(modId);
    }
}
