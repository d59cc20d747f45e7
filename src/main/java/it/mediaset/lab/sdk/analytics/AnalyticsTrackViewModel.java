/*
 * Models a page-view hit. A builder collects page, content, ad-site-section, A/B test and
 * publish-date strings, and the private constructor copies them into final fields. analyticsData()
 * flattens fifteen of these into a new map keyed by AnalyticsEventConstants. title stays out of
 * that map: it is returned as analyticsTitle(), and analyticsHitType() is always VIEW.
 */
package it.mediaset.lab.sdk.analytics;

import java.util.HashMap;
import java.util.Map;

import static it.mediaset.lab.sdk.analytics.AnalyticsEventConstants.*;

/**
 * AnalyticsTrackViewModel represents the page view track model.
 *
 */
public class AnalyticsTrackViewModel implements AnalyticsHit {

    /**
     * title is never put into analyticsData(); it only names the dataset through analyticsTitle()
     * and title().
     */
    private final String title;
    private final String pageId;
    private final String pageSection;
    private final String contentId;
    private final String contentType;
    private final String brand;
    /**
     * This field is filled from the builder's carousel value and emitted under the SLIDER key,
     * "slider".
     */
    private final String slider;
    private final String pageType;
    private final String pageTitle;
    private final String pageUrl;
    private final String pageSubsection;
    private final String pageSubsubsection;

    /**
     * These four extras are emitted under "site_section", "test_experiment", "test_variant" and
     * "publish_date".
     */
    private final String advSiteSection;
    private final String testExperiment;
    private final String testVariant;
    private final String publishDate;

    @Override
    public Map<String, ?> analyticsData() {

        // A fresh HashMap is built on each call, so a caller may change the result without
        // affecting this object. HashMap accepts null values, so unset fields still appear as
        // keys. For example, a builder given only pageId("home") yields 15 entries: page_id="home"
        // and 14 nulls.
        Map<String, String> map = new HashMap<>();

        map.put(PAGE_ID, pageId());
        map.put(PAGE_TITLE, pageTitle());
        map.put(PAGE_TYPE, pageType());
        map.put(PAGE_SECTION, pageSection());
        map.put(PAGE_SUBSECTION, pageSubsection());
        map.put(PAGE_SUBSUBSECTION, pageSubsubsection());
        map.put(PAGE_URL, pageUrl());
        map.put(BRAND, brand());
        map.put(SLIDER, slider());
        map.put(CONTENT_ID, contentId());
        map.put(CONTENT_TYPE, contentType());
        map.put(ADV_SITE_SECTION, advSiteSection());
        map.put(TEST_EXPERIMENT, testExperiment());
        map.put(TEST_VARIANT, testVariant());
        map.put(PUBLISH_DATE, publishDate());

        return map;
    }

    /**
     * This returns the raw title, which is null if the builder's title(...) was never called.
     */
    @Override
    public String analyticsTitle() {
        return title;
    }

    /**
     * The type is fixed, so every instance reports itself as a page view, whatever fields it
     * holds.
     */
    @Override
    public AnalyticsHitType analyticsHitType() {
        return AnalyticsHitType.VIEW;
    }

    public String title() {
        return title;
    }

    public String pageId() {
        return pageId;
    }

    public String pageTitle() {
        return pageTitle;
    }

    public String pageType() {
        return pageType;
    }

    public String pageSection() {
        return pageSection;
    }

    public String pageSubsection() {
        return pageSubsection;
    }

    public String pageSubsubsection() {
        return pageSubsubsection;
    }

    public String pageUrl() {
        return pageUrl;
    }

    public String brand() {
        return brand;
    }

    public String slider() {
        return slider;
    }

    public String contentId() {
        return contentId;
    }

    public String contentType() {
        return contentType;
    }

    public String advSiteSection() {
        return advSiteSection;
    }

    public String testExperiment() {
        return testExperiment;
    }

    public String testVariant() {
        return testVariant;
    }

    public String publishDate() {
        return publishDate;
    }

    /**
     * The fields are copied one by one. The only rename is carousel to slider, so a new builder
     * field needs a matching line here and a put in analyticsData().
     */
    private AnalyticsTrackViewModel(Builder builder) {
        this.title = builder.title;
        this.pageId = builder.pageId;
        this.pageSection = builder.pageSection;
        this.contentId = builder.contentId;
        this.contentType = builder.contentType;
        this.brand = builder.brand;
        this.slider = builder.carousel;
        this.pageType = builder.pageType;
        this.pageTitle = builder.pageTitle;
        this.pageUrl = builder.pageUrl;
        this.pageSubsection = builder.pageSubsection;
        this.pageSubsubsection = builder.pageSubsubsection;
        this.advSiteSection = builder.advSiteSection;
        this.testExperiment = builder.testExperiment;
        this.testVariant = builder.testVariant;
        this.publishDate = builder.publishDate;
    }

    /**
     * Each setter overwrites its previous value, so the last call wins. build() checks nothing and
     * can be called repeatedly, each call producing an independent snapshot.
     */
    public static final class Builder {
        private String title;
        private String pageId;
        private String pageSection;
        private String contentId;
        private String contentType;
        private String brand;
        private String carousel;
        private String pageType;
        private String pageTitle;
        private String pageUrl;
        private String pageSubsection;
        private String pageSubsubsection;
        private String advSiteSection;
        private String testExperiment;
        private String testVariant;
        private String publishDate;

        /**
         * Every field starts as null, so any setter not called leaves a null entry in the emitted
         * map.
         */
        public Builder() {
        }

        public Builder title(String val) {
            title = val;
            return this;
        }

        public Builder pageId(String val) {
            pageId = val;
            return this;
        }

        public Builder pageTitle(String val) {
            pageTitle = val;
            return this;
        }

        public Builder pageType(String val) {
            pageType = val;
            return this;
        }

        public Builder pageSection(String val) {
            pageSection = val;
            return this;
        }

        public Builder pageSubsection(String val) {
            pageSubsection = val;
            return this;
        }

        public Builder pageSubsubsection(String val) {
            pageSubsubsection = val;
            return this;
        }

        public Builder pageUrl(String val) {
            pageUrl = val;
            return this;
        }

        public Builder brand(String val) {
            brand = val;
            return this;
        }

        /**
         * The value set here is the one emitted as "slider"; no setter is named slider.
         */
        public Builder carousel(String val) {
            carousel = val;
            return this;
        }

        public Builder contentId(String val) {
            contentId = val;
            return this;
        }

        public Builder contentType(String val) {
            contentType = val;
            return this;
        }

        public Builder advSiteSection(String val) {
            advSiteSection = val;
            return this;
        }

        public Builder testExperiment(String val) {
            testExperiment = val;
            return this;
        }

        public Builder testVariant(String val) {
            testVariant = val;
            return this;
        }

        public Builder publishDate(String val) {
            publishDate = val;
            return this;
        }

        /**
         * No field is required, and calling build() with nothing set gives a model whose title and
         * all 15 map values are null.
         */
        public AnalyticsTrackViewModel build() {
            return new AnalyticsTrackViewModel(this);
        }
    }
}
