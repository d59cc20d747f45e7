/*
 * Example: getBoolean(null) is false and getLong(null) is 0, where plain unboxing would throw
 * NullPointerException.
 */
package it.mediaset.lab.sdk.internal;

/**
 * Null-safe unboxing: an unset value counts as false or 0.
 */
public final class Util {

    private Util() {
    }

    public static boolean getBoolean(Boolean value) {
        return value != null && value;
    }

    public static long getLong(Long value) {
        return value != null ? value : 0L;
    }
}
