// Stand-in for the Krux (Salesforce DMP) Android SDK's segments callback; the SDK is not on
// Maven Central.
package com.krux.androidsdk.aggregator;

public interface KruxSegments {

    /**
     * @param segments the user's audience segments, comma-separated
     */
    void getSegments(String segments);
}
