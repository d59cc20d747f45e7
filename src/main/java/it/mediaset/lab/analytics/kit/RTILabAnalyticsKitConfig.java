/*
 * Holds the analytics kit settings: one section per back end, the fixed event fields passed to
 * FixedEventInfo, and optional geolocation settings. Values are set through Builder.build, and the
 * getters are package-private so only the kit package reads them. The Nielsen section is the only
 * back-end section without @Required, and the kit null-checks it before use.
 */
package it.mediaset.lab.analytics.kit;

import it.mediaset.lab.analytics.kit.config.Comscore;
import it.mediaset.lab.analytics.kit.config.Krux;
import it.mediaset.lab.analytics.kit.config.Nielsen;
import it.mediaset.lab.analytics.kit.config.Tealium;
import it.mediaset.lab.sdk.internal.RTILabBaseKitConfig;
import it.mediaset.lab.sdk.internal.annotation.Required;
import it.mediaset.lab.sdk.internal.annotation.StrictClass;

@StrictClass
public class RTILabAnalyticsKitConfig extends RTILabBaseKitConfig {

    @Required
    private Tealium tealium;

    @Required
    private Krux krux;

    /**
     * Even when present, the kit still checks its publisher id, secret and labels and skips
     * comScore if they are missing.
     */
    @Required
    private Comscore comscore;

    /**
     * When null, the kit skips Nielsen entirely and loadNielsenStaticMetadata does nothing.
     */
    private Nielsen nielsen;

    @Required
    private String publisher;

    @Required
    private String area;

    @Required
    private String aggregate;

    @Required
    private String platform;

    @Required
    private String property;

    /**
     * Boxed so it can be left unset; the kit reads it through Util.getBoolean, and the endpoint is
     * used only when a provider is created.
     */
    private Boolean geolocationActive;
    private String geolocationEndpoint;

    Comscore getComscore() {
        return comscore;
    }

    Nielsen getNielsen() {
        return nielsen;
    }

    Tealium getTealium() {
        return tealium;
    }

    Krux getKrux() {
        return krux;
    }

    String getPublisher() {
        return publisher;
    }

    String getArea() {
        return area;
    }

    String getAggregate() {
        return aggregate;
    }

    String getPlatform() {
        return platform;
    }

    String getProperty() {
        return property;
    }

    /**
     * Returns the boxed value as stored, which may be null.
     */
    Boolean isGeolocationActive() {
        return geolocationActive;
    }

    String getGeolocationEndpoint() {
        return geolocationEndpoint;
    }

    public static final class Builder {
        private Comscore comscore;
        private Nielsen nielsen;
        private Tealium tealium;
        private Krux krux;
        private String publisher;
        private String area;
        private String aggregate;
        private String platform;
        private String property;
        private Boolean geolocationActive;
        private String geolocationEndpoint;

        public Builder comscore(Comscore comscore) {
            this.comscore = comscore;
            return this;
        }

        public Builder nielsen(Nielsen nielsen) {
            this.nielsen = nielsen;
            return this;
        }

        public Builder tealium(Tealium tealium) {
            this.tealium = tealium;
            return this;
        }

        public Builder krux(Krux krux) {
            this.krux = krux;
            return this;
        }

        public Builder publisher(String publisher) {
            this.publisher = publisher;
            return this;
        }

        public Builder area(String area) {
            this.area = area;
            return this;
        }

        public Builder aggregate(String aggregate) {
            this.aggregate = aggregate;
            return this;
        }

        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder property(String property) {
            this.property = property;
            return this;
        }

        public Builder geolocationActive(Boolean geolocationActive) {
            this.geolocationActive = geolocationActive;
            return this;
        }

        public Builder geolocationEndpoint(String geolocationEndpoint) {
            this.geolocationEndpoint = geolocationEndpoint;
            return this;
        }

        /**
         * Each call creates a fresh config, but only references are copied, so configs built from
         * one builder share the same section objects.
         */
        public RTILabAnalyticsKitConfig build() {
            RTILabAnalyticsKitConfig config = new RTILabAnalyticsKitConfig();
            config.tealium = tealium;
            config.comscore = comscore;
            config.nielsen = nielsen;
            config.krux = krux;
            config.publisher = publisher;
            config.area = area;
            config.aggregate = aggregate;
            config.platform = platform;
            config.property = property;
            config.geolocationActive = geolocationActive;
            config.geolocationEndpoint = geolocationEndpoint;
            return config;
        }
    }
}
