/*
 * Holds the Tealium account, profile, environment and debug flag, filled through the Builder.
 * build() copies each field into a new instance, and any field that was never set stays null.
 */
package it.mediaset.lab.analytics.kit.config;

/**
 * Tealium settings of the analytics kit.
 */
public class Tealium {

    private String account;
    private String profile;
    private String environment;
    /**
     * Boxed, so an unset debug flag is null rather than false.
     */
    private Boolean debug;

    public String getAccount() {
        return account;
    }

    public String getProfile() {
        return profile;
    }

    public String getEnvironment() {
        return environment;
    }

    public Boolean getDebug() {
        return debug;
    }

    /**
     * Fluent builder. Each setter overwrites the previous value and returns the same builder.
     */
    public static final class Builder {
        private String account;
        private String profile;
        private String environment;
        private Boolean debug;

        public Builder account(String account) {
            this.account = account;
            return this;
        }

        public Builder profile(String profile) {
            this.profile = profile;
            return this;
        }

        public Builder environment(String environment) {
            this.environment = environment;
            return this;
        }

        public Builder debug(Boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * A new instance is made on every call, so reusing the builder never changes configs built
         * before.
         */
        public Tealium build() {
            Tealium config = new Tealium();
            config.account = account;
            config.profile = profile;
            config.environment = environment;
            config.debug = debug;
            return config;
        }
    }
}
