package com.quamerex.wiki.client;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * The skill wiki's text, read from the lang keys quamerex_wiki.skill.&lt;namespace&gt;.&lt;path&gt;.name
 * and .description, so resource packs can add skills.
 */
public final class FoxWikiData {
    private FoxWikiData() {
    }

    public static Optional<String> getName(ResourceLocation id) {
        return text(id, "name");
    }

    public static Optional<String> getDescription(ResourceLocation id) {
        return text(id, "description");
    }

    public static boolean hasDescription(ResourceLocation id) {
        return getDescription(id).isPresent();
    }

    /**
     * A skill opens when it has a description or evolution routes.
     */
    public static boolean canOpen(ResourceLocation id) {
        return hasDescription(id) || FoxSkillEvolutionData.hasRoutes(id);
    }

    private static Optional<String> text(ResourceLocation id, String field) {
        if (id == null) {
            return Optional.empty();
        }
        String value = FoxWikiTranslations.get("quamerex_wiki.skill." + id.getNamespace() + "." + id.getPath() + "." + field);
        // Blank text counts as missing.
        return value.isBlank() ? Optional.empty() : Optional.of(value);
    }
}
