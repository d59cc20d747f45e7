/*
 * Holds the string keys for page and content analytics values. The private constructor stops
 * instances, so the class serves only as a namespace for these constants and the source-only Data
 * annotation.
 */
package it.mediaset.lab.sdk.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnalyticsData {

    private AnalyticsData() {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Data {
    }

    /**
     * Each constant's value is the emitted key name, e.g. VIEWTYPE is page_klass, so renaming a
     * constant never changes the key.
     */
    public static final String PUBLISHER = "publisher";
    public static final String SECTION = "page_section";
    public static final String SUB_SECTION = "page_sub_section";
    public static final String VIEWTYPE = "page_klass";
    public static final String AGGREGATE = "aggregate";
    public static final String TEMPLATE = "page_template";
    public static final String KEYWORDS = "page_keywords";
    public static final String CONTENT_TYPE = "content_type";
    public static final String CONTENT_ID = "content_id";
    public static final String CONTENT_PROJECT = "content_project";
    public static final String URL = "page_url";

}
