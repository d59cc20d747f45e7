/*
 * A value object for the comScore settings, filled only through its Builder. build() copies each
 * builder field into a new instance, and the getters return those values unchanged. Any field
 * whose setter was never called stays null, including the Boolean flags, so readers must treat
 * null as unset rather than false.
 */
package it.mediaset.lab.analytics.kit.config;

import java.util.Map;

/**
 * comScore settings of the analytics kit. labels are sent with every comScore hit.
 */
public class Comscore {

    private String publisherId;
    private String publisherSecret;
    private String appName;
    /**
     * The builder's map reference is stored as it is, so later changes to that map show through
     * getLabels().
     */
    private Map<String, String> labels;
    /**
     * Boxed, so an unset flag stays null and is distinct from false.
     */
    private Boolean enabled;
    private Boolean debug;

    public String getPublisherId() {
        return publisherId;
    }

    public String getPublisherSecret() {
        return publisherSecret;
    }

    public String getAppName() {
        return appName;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Boolean getDebug() {
        return debug;
    }

    /**
     * Fluent builder. Each setter overwrites the previous value and returns the same builder.
     */
    public static final class Builder {
        private String publisherId;
        private String publisherSecret;
        private String appName;
        private Map<String, String> labels;
        private Boolean enabled;
        private Boolean debug;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public Builder publisherSecret(String publisherSecret) {
            this.publisherSecret = publisherSecret;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder labels(Map<String, String> labels) {
            this.labels = labels;
            return this;
        }

        public Builder enabled(Boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder debug(Boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Each call creates a new Comscore, so one builder can produce several configs, and later
         * setter calls don't touch configs already built.
         */
        public Comscore build() {
            Comscore config = new Comscore();
            config.publisherId = publisherId;
            config.publisherSecret = publisherSecret;
            config.appName = appName;
            config.labels = labels;
            config.enabled = enabled;
            config.debug = debug;
            return config;
        }
    }
}
