/*
 * String constants for recommender UX reference codes, each equal to its own name. The private
 * constructor keeps the class from being instantiated.
 */
package it.mediaset.lab.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class RecommenderUxReference {

    public static final String CWSEARCHBRAND = "CWSEARCHBRAND";
    public static final String CWBINGE = "CWBINGE";
    public static final String CWCLIP = "CWCLIP";
    public static final String CWDYNAMICSSTREAMGENRE = "CWDYNAMICSSTREAMGENRE";
    public static final String CWDYNAMICSTREAMCOLLECT = "CWDYNAMICSTREAMCOLLECT";
    public static final String CWMOSTRECENT = "CWMOSTRECENT";
    public static final String CWSEARCHCLIP = "CWSEARCHCLIP";
    public static final String CWSEARCHINSIDEBRANDCLIP = "CWSEARCHINSIDEBRANDCLIP";
    public static final String CWSEARCHINSIDEBRANDFEP = "CWSEARCHINSIDEBRANDFEP";
    public static final String CWSEARCHMOVIE = "CWSEARCHMOVIE";
    public static final String CWTOPVIEWED = "CWTOPVIEWED";
    public static final String CWSIMILAR = "CWSIMILAR";
    public static final String CWRECOMMENDED = "CWRECOMMENDED";
    public static final String CWSEARCHEPISODE = "CWSEARCHEPISODE";

    private RecommenderUxReference() {

    }

    /**
     * All, Search and Catalogue are marker annotations with no elements. Their SOURCE retention
     * means the compiler discards them, so nothing can read them at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface All {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Search {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Catalogue {
    }
}
