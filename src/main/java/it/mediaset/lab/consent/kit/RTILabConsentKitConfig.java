/*
 * Holds the kit's options and a Builder that fills them in. `RTILabConsentKit.initialize` reads
 * them through package-private getters and turns them into the consent library's own
 * configuration. Booleans are boxed, so an unset option stays null and the kit decides what null
 * means; for acceptIfDismissed, null becomes true. `build()` copies all twelve builder fields into
 * a new config without validating them, so each call returns an independent object.
 */
package it.mediaset.lab.consent.kit;

import it.mediaset.lab.sdk.internal.RTILabBaseKitConfig;
import it.mediaset.lab.sdk.internal.annotation.Required;
import it.mediaset.lab.sdk.internal.annotation.StrictClass;

/**
 * Kit configuration.
 */
@StrictClass
public class RTILabConsentKitConfig extends RTILabBaseKitConfig {

    @Required
    private String cookiePolicyId;
    @Required
    private String siteId;

    /**
     * Boxed flags: null means "not set". `initialize` sends every flag except acceptIfDismissed
     * through `Util.getBoolean`.
     */
    private Boolean gdprEnabled;
    private Boolean applyStyles;
    /**
     * A null value here is read by the kit as true, not false.
     */
    private Boolean acceptIfDismissed;
    private Boolean googleAds;
    private Boolean forceConsent;
    private Boolean skipNotice;
    private Boolean preventDismiss;
    /**
     * These three strings are passed to the library unchanged, and null is allowed by this class.
     */
    private String csVersion;
    private String jsonContent;
    private String cssContent;

    /**
     * Check the documentation of Iubenda SDK for parameter
     * descriptions in
     * com.iubenda.iab.IubendaCMPConfig.builder
     *
     */
    String getCookiePolicyId() {
        // The getters are package-private, so only code in the kit package, such as
        // `RTILabConsentKit`, reads these values.
        return cookiePolicyId;
    }

    Boolean isApplyStyles() {
        return applyStyles;
    }

    String getJsonContent() {
        return jsonContent;
    }

    String getCssContent() {
        return cssContent;
    }

    String getSiteId() {
        return siteId;
    }

    Boolean isGoogleAds() {
        return googleAds;
    }

    Boolean isGdprEnabled() {
        return gdprEnabled;
    }

    Boolean getAcceptIfDismissed() {
        return acceptIfDismissed;
    }

    String getCsVersion() { return csVersion; }

    Boolean getForceConsent() { return forceConsent; }

    /**
     * Passed to the library's skip-notice-when-offline option.
     */
    Boolean isSkipNotice() { return skipNotice; }

    /**
     * Passed to the library's prevent-dismiss-when-loaded option.
     */
    Boolean isPreventDismiss() { return preventDismiss; }

    /**
     * Builder for {@link RTILabConsentKitConfig}.
     */
    public static final class Builder {

        /**
         * Mirrors every config field. Each setter returns this so calls can be chained, and
         * anything not set stays null in the built config.
         */
        private Boolean gdprEnabled;
        private Boolean applyStyles;
        private Boolean acceptIfDismissed;
        private Boolean googleAds;
        private Boolean forceConsent;
        private Boolean skipNotice;
        private Boolean preventDismiss;
        private String siteId;
        private String cookiePolicyId;
        private String csVersion;
        private String jsonContent;
        private String cssContent;

        /**
         * No defaults are applied here; options left unset reach the config as null.
         */
        public Builder() {
        }

        public Builder cookiePolicyId(String val) {
            cookiePolicyId = val;
            return this;
        }

        public Builder applyStyles(Boolean val) {
            applyStyles = val;
            return this;
        }

        public Builder jsonContent(String val) {
            jsonContent = val;
            return this;
        }

        public Builder cssContent(String val) {
            cssContent = val;
            return this;
        }

        public Builder siteId(String val) {
            siteId = val;
            return this;
        }

        public Builder googleAds(Boolean val) {
            googleAds = val;
            return this;
        }

        public Builder gdprEnabled(Boolean val) {
            gdprEnabled = val;
            return this;
        }

        public Builder acceptIfDismissed(Boolean val) {
            acceptIfDismissed = val;
            return this;
        }

        public Builder csVersion(String val) {
            csVersion = val;
            return this;
        }

        public Builder forceConsent(Boolean val) {
            forceConsent = val;
            return this;
        }

        public Builder skipNotice(Boolean val) {
            skipNotice = val;
            return this;
        }

        public Builder preventDismiss(Boolean val) {
            preventDismiss = val;
            return this;
        }

        /**
         * Creates a new config on each call and copies the builder's current values. Changing the
         * builder afterwards does not affect configs already built.
         */
        public RTILabConsentKitConfig build() {
            RTILabConsentKitConfig config = new RTILabConsentKitConfig();

            config.gdprEnabled = this.gdprEnabled;
            config.siteId = this.siteId;
            config.applyStyles = this.applyStyles;
            config.googleAds = this.googleAds;
            config.jsonContent = this.jsonContent;
            config.cssContent = this.cssContent;
            config.cookiePolicyId = this.cookiePolicyId;
            config.acceptIfDismissed = this.acceptIfDismissed;
            config.csVersion = this.csVersion;
            config.forceConsent = this.forceConsent;
            config.skipNotice = this.skipNotice;
            config.preventDismiss = this.preventDismiss;

            return config;
        }
    }

}
