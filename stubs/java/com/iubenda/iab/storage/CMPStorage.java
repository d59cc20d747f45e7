// Stand-in for the Iubenda CMP Android SDK's consent storage; the SDK is not on Maven Central.
// Plain: no consent is ever stored, so it holds the state of a user who has not answered yet.
package com.iubenda.iab.storage;

public class CMPStorage {

    public boolean isGooglePersonalized() {
        return false;
    }

    public String getConsentString() {
        return "";
    }

    public String getPurposesString() {
        return "";
    }

    public boolean isPurposeConsentGivenForPurposeId(int purposeId) {
        return false;
    }

    public boolean isVendorConsentGivenForVendorId(int vendorId) {
        return false;
    }
}
