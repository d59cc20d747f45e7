/*
 * Holds the context it writes to and assigns consent and Krux info straight into that context's
 * fields, replacing the previous values. A null argument clears a field, so the matching context
 * stream completes empty again.
 */
package it.mediaset.lab.sdk;

import java.util.List;

/**
 * The write side of {@link RTILabContext}, handed to kits through the {@link InternalBridge}.
 */
public final class RTILabContextUpdater {

    private final RTILabContext context;
    private volatile List<String> dmpCampaignIds;

    RTILabContextUpdater(RTILabContext context) {
        this.context = context;
    }

    public void dispatchConsentInfo(RTILabConsentInfo consentInfo) {
        context.consentInfo = consentInfo;
    }

    public void setKruxInfo(KruxInfo kruxInfo) {
        context.kruxInfo = kruxInfo;
    }

    public void setDmpCampaignIds(List<String> dmpCampaignIds) {
        this.dmpCampaignIds = dmpCampaignIds;
    }

    /**
     * Token refreshers come from a login kit. None is registered, so there is none.
     */
    public TokenRefresher getTokenRefresher() {
        // Callers always get null here, so they must check it before use.
        return null;
    }

    /**
     * Like the token refresher, this comes from a login kit, so there is none.
     */
    public SyntheticUserInfoRefresher getSyntheticUserInfoRefresher() {
        return null;
    }
}
