// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest), which is not on
// Maven Central. Plain: it only carries the page URL the ad is shown with.
package com.google.android.gms.ads;

public class AdRequest {
    private final String contentUrl;

    private AdRequest(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        private String contentUrl;

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(contentUrl);
        }
    }
}
