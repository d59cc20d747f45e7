/*
 * Holds the Nielsen settings, filled only through the Builder, whose build() copies every field
 * into a fresh instance. Every field stays null unless it is set, including the three Boolean
 * flags, so a missing flag must be read as unset rather than false.
 */
package it.mediaset.lab.analytics.kit.config;

/**
 * Nielsen settings of the analytics kit. videoEnabled adds video tracking to the app-level one.
 */
public class Nielsen {

    private String appId;
    private String sfCode;
    private Boolean enabled;
    /**
     * Stored and returned independently of enabled; nothing in this class ties the two flags
     * together.
     */
    private Boolean videoEnabled;
    private Boolean debug;

    public String getAppId() {
        return appId;
    }

    public String getSfCode() {
        return sfCode;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Boolean getVideoEnabled() {
        return videoEnabled;
    }

    public Boolean getDebug() {
        return debug;
    }

    /**
     * Fluent builder. Each setter overwrites the previous value and returns the same builder.
     */
    public static final class Builder {
        private String appId;
        private String sfCode;
        private Boolean enabled;
        private Boolean videoEnabled;
        private Boolean debug;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder sfCode(String sfCode) {
            this.sfCode = sfCode;
            return this;
        }

        public Builder enabled(Boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder videoEnabled(Boolean videoEnabled) {
            this.videoEnabled = videoEnabled;
            return this;
        }

        public Builder debug(Boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * A new instance is made on every call, so configs already built don't change when the
         * builder is reused.
         */
        public Nielsen build() {
            Nielsen config = new Nielsen();
            config.appId = appId;
            config.sfCode = sfCode;
            config.enabled = enabled;
            config.videoEnabled = videoEnabled;
            config.debug = debug;
            return config;
        }
    }
}
