// Stand-in for the Iubenda CMP Android SDK's configuration; the SDK is not on Maven Central. It
// only keeps the settings, to log them.
package com.iubenda.iab;

import java.util.LinkedHashMap;
import java.util.Map;

public class IubendaCMPConfig {

    private final Map<String, Object> settings;

    private IubendaCMPConfig(Map<String, Object> settings) {
        this.settings = settings;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "IubendaCMPConfig" + settings;
    }

    public static class Builder {

        private final Map<String, Object> settings = new LinkedHashMap<>();

        private Builder set(String name, Object value) {
            settings.put(name, value);
            return this;
        }

        public Builder gdprEnabled(boolean value) {
            return set("gdprEnabled", value);
        }

        public Builder siteId(String value) {
            return set("siteId", value);
        }

        public Builder cookiePolicyId(String value) {
            return set("cookiePolicyId", value);
        }

        public Builder jsonContent(String value) {
            return set("jsonContent", value);
        }

        public Builder cssContent(String value) {
            return set("cssContent", value);
        }

        public Builder googleAds(boolean value) {
            return set("googleAds", value);
        }

        public Builder applyStyles(boolean value) {
            return set("applyStyles", value);
        }

        public Builder acceptIfDismissed(boolean value) {
            return set("acceptIfDismissed", value);
        }

        public Builder csVersion(String value) {
            return set("csVersion", value);
        }

        public Builder forceConsent(boolean value) {
            return set("forceConsent", value);
        }

        public Builder skipNoticeWhenOffline(boolean value) {
            return set("skipNoticeWhenOffline", value);
        }

        public Builder preventDismissWhenLoaded(boolean value) {
            return set("preventDismissWhenLoaded", value);
        }

        public IubendaCMPConfig build() {
            return new IubendaCMPConfig(new LinkedHashMap<>(settings));
        }
    }
}
