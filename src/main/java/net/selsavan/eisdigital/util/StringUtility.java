package net.selsavan.eisdigital.util;

/**
 * Null-safe text checks used across the app.
 */
public class StringUtility {

    /**
     * True for null, "" and text made only of whitespace, e.g. "  ".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
