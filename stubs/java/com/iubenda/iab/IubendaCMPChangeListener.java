// Stand-in for the Iubenda CMP Android SDK's consent change listener; the SDK is not on Maven
// Central.
package com.iubenda.iab;

public interface IubendaCMPChangeListener {

    void onConsentChanged();
}
