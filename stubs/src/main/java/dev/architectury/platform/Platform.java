// Stand-in for Architectury's Platform: which mods are loaded. The start marks more with `mod <id>`.
package dev.architectury.platform;

import java.util.HashSet;
import java.util.Set;

public final class Platform {
    private static final Set<String> MODS = new HashSet<>(Set.of("minecraft", "architectury", "manascore", "tensura",
            "quamerex_wiki"));

    private Platform() {
    }

    public static boolean isModLoaded(String modId) {
        return MODS.contains(modId);
    }

    public static void markLoaded(String modId) {
        MODS.add(modId);
    }
}
