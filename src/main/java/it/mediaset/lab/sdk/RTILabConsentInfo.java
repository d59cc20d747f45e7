/*
 * A value type for one consent reading. create passes all five fields to
 * AutoValue_RTILabConsentInfo, the generated subclass, and the abstract accessors read them back.
 * The two booleans are primitives, so they always have a value.
 */
package it.mediaset.lab.sdk;

import java.util.Map;

/**
 * The user's consent as last read from the consent management platform. purposesMap maps each
 * 1-based purpose id to whether consent was given for it.
 */
public abstract class RTILabConsentInfo {

    public static RTILabConsentInfo create(boolean hasConsent,
                                           boolean googlePersonalized,
                                           String consentString,
                                           String purposeString,
                                           Map<Integer, Boolean> purposesMap) {
        return new AutoValue_RTILabConsentInfo(hasConsent, googlePersonalized, consentString,
                purposeString, purposesMap);
    }

    public abstract boolean hasConsent();

    public abstract boolean googlePersonalized();

    public abstract String consentString();

    public abstract String purposeString();

    public abstract Map<Integer, Boolean> purposesMap();
}
