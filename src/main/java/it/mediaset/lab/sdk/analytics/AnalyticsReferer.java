/*
 * Holds what led to a hit: a RecommenderContext and a PlayRequest referer. Each is set through a
 * fluent builder and copied into final fields at build(). PlayRequest repeats the same pattern for
 * a program GUID and a play-request UID. Nothing is validated, so a value never set on a builder
 * stays null in the built object.
 */
package it.mediaset.lab.sdk.analytics;

import it.mediaset.lab.sdk.RecommenderContext;

public class AnalyticsReferer {

    private final RecommenderContext recommenderContext;
    private final PlayRequest playRequestReferer;

    /**
     * The constructor is private, so instances come only from Builder.build(), which snapshots the
     * builder's current values.
     */
    private AnalyticsReferer(Builder builder) {
        this.recommenderContext = builder.recommenderContext;
        this.playRequestReferer = builder.playRequestReferer;
    }

    public RecommenderContext recommenderContext() {
        return recommenderContext;
    }

    public PlayRequest playRequestReferer() {
        return playRequestReferer;
    }

    /**
     * A builder can be reused. Later setter calls do not affect objects already built, although
     * those objects share the same RecommenderContext and PlayRequest references.
     */
    public final static class Builder {

        private RecommenderContext recommenderContext;
        private PlayRequest playRequestReferer;

        public Builder recommenderContext(RecommenderContext recommenderContext) {
            this.recommenderContext = recommenderContext;
            return this;
        }

        public Builder playRequestReferer(PlayRequest playRequestReferer) {
            this.playRequestReferer = playRequestReferer;
            return this;
        }

        public AnalyticsReferer build() {
            return new AnalyticsReferer(this);
        }

    }

    /**
     * This static nested class can be built on its own and passed to Builder.playRequestReferer().
     */
    public static class PlayRequest {

        private final String programGuid;
        private final String playRequestUID;

        private PlayRequest(Builder builder) {
            this.programGuid = builder.programGuid;
            this.playRequestUID = builder.playRequestUID;
        }

        public String programGuid() {
            return programGuid;
        }

        public String playRequestUID() {
            return playRequestUID;
        }

        /**
         * As with the outer builder, each build() captures the two strings as they are at that
         * moment, and repeated calls give independent objects.
         */
        public final static class Builder {

            private String programGuid;
            private String playRequestUID;

            public Builder programGuid(String programGuid) {
                this.programGuid = programGuid;
                return this;
            }

            public Builder playRequestUID(String playRequestUID) {
                this.playRequestUID = playRequestUID;
                return this;
            }

            public PlayRequest build() {
                return new PlayRequest(this);
            }

        }

    }

}
