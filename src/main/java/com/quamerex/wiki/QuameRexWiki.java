/*
 * Holds the mod id that the wiki classes use as their resource namespace.
 */
package com.quamerex.wiki;

public final class QuameRexWiki {
    public static final String MOD_ID = "quamerex_wiki";

    private QuameRexWiki() {
    }
}
