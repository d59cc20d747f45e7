/*
 * Holds the Krux site id and debug flag, set only through the Builder. build() copies both into a
 * new instance, and either one stays null if its setter was not called.
 */
package it.mediaset.lab.analytics.kit.config;

/**
 * Krux settings of the analytics kit.
 */
public class Krux {

    private String siteId;
    /**
     * Boxed, so null means not set rather than false.
     */
    private Boolean debug;

    public String getSiteId() {
        return siteId;
    }

    public Boolean getDebug() {
        return debug;
    }

    /**
     * Fluent builder. Each setter overwrites the previous value and returns the same builder.
     */
    public static final class Builder {
        private String siteId;
        private Boolean debug;

        public Builder siteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder debug(Boolean debug) {
            this.debug = debug;
            return this;
        }

        public Krux build() {
            Krux config = new Krux();
            config.siteId = siteId;
            config.debug = debug;
            return config;
        }
    }
}
