/*
 * Holds shared RxJava callbacks; the private constructor stops it from being instantiated.
 */
package it.mediaset.lab.sdk.internal;

import io.reactivex.functions.Action;

public final class Functions {

    /**
     * Completion callback for subscriptions whose completion needs no handling.
     */
    public static final Action EMPTY_ACTION = () -> {
    };

    private Functions() {
    }
}
