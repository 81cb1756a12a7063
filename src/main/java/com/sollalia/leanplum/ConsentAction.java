/*
 * Maps the consent flag to the action label sent to the Leanplum API: true gives UNBLOCK with
 * label "unblock", and false gives BLOCK with "block".
 */
package com.sollalia.leanplum;

/** The consent action. */
public enum ConsentAction {
    BLOCK("block"),
    UNBLOCK("unblock");

    /** The consent action companion. */
    public static final class ConsentActionCompanion {
        private ConsentActionCompanion() {}

        public final ConsentAction fromEnabled(boolean enabled) {
            return enabled ? ConsentAction.UNBLOCK : ConsentAction.BLOCK;
        }
    }

    public static final ConsentActionCompanion Companion = new ConsentActionCompanion();
    private final String label;

    private ConsentAction(String label) {
        this.label = label;
    }

    /**
     * The request carries this label, not the enum constant's name.
     */
    public final String getLabel() {
        return this.label;
    }
}
