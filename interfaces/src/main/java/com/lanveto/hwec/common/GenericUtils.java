package com.lanveto.hwec.common;

/**
 * Helpers shared by the parts of the translator.
 */
public final class GenericUtils {

    private GenericUtils() {
    }

    /**
     * Removes the leading hash of a local reference, so "#F1" gives "F1".
     * @param ref - The reference, with or without a leading hash; may be null.
     * @return - The reference without its leading hash.
     */
    public static String RemoveLeadingHash(final String ref) {
        if (ref != null && ref.startsWith("#")) {
            return ref.substring(1);
        }
        return ref;
    }
}
