/*
 * Immutable holder for the recommender context values: track id, UX reference, title and id. The
 * nested Builder's setters each return the builder so calls can chain, and build copies the
 * builder's current values into a new instance.
 */
package it.mediaset.lab.sdk;

public class RecommenderContext {
    private final String trackId;
    private final String uxReference;
    private final String cTitle;
    private final String cId;


    /**
     * Copies each builder field. Any field never set stays null, and later changes to the builder
     * do not reach this instance.
     */
    public RecommenderContext(Builder builder) {
        this.trackId = builder.trackId;
        this.uxReference = builder.uxReference;
        this.cTitle = builder.cTitle;
        this.cId = builder.cId;
    }

    public String trackId() {
        return trackId;
    }

    public String uxReference() {
        return uxReference;
    }

    /**
     * Replaces every space with an underscore and then lowercases, so "My Title" becomes
     * "my_title". A null title throws NullPointerException here.
     */
    public String normalizedCTitle() {
        return cTitle.replaceAll(" ", "_").toLowerCase();
    }

    public String cTitle() {
        return cTitle;
    }

    public String cId() {
        return cId;
    }


    public static class Builder {
        private String trackId;
        private String uxReference;
        private String cTitle;
        private String cId;

        public RecommenderContext.Builder trackId(String trackId) {
            this.trackId = trackId;
            return this;
        }

        public RecommenderContext.Builder uxReference(String uxReference) {
            this.uxReference = uxReference;
            return this;
        }

        public RecommenderContext.Builder cTitle(String cTitle) {
            this.cTitle = cTitle;
            return this;
        }

        public RecommenderContext.Builder cId(String cId) {
            this.cId = cId;
            return this;
        }

        public RecommenderContext build() {
            return new RecommenderContext(this);
        }

    }
}
