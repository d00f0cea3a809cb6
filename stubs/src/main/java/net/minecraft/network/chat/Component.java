// Stand-in for Minecraft's Component: literal or translatable text with a style.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    String getString();

    Style getStyle();

    MutableComponent copy();

    /**
     * Keeps logical order, where the game reorders right-to-left text through Language.
     */
    default FormattedCharSequence getVisualOrderText() {
        return new FormattedCharSequence(getString(), getStyle());
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0], Style.EMPTY);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args, Style.EMPTY);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
