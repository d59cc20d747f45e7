/*
 * String constants for recommender event types, plus an Events marker annotation whose SOURCE
 * retention means the compiler discards it.
 */
package it.mediaset.lab.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class RecommenderEventType {
        public static final String SEARCHED = "SEARCHED";
        public static final String SHARED = "SHARED";

        private RecommenderEventType() {
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface Events {
        }
}
