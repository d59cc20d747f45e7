// Stand-in for the AdsWizz SDK's configuration (com.adswizz.sdk.AdswizzSDKConfig): plain, no settings.
package com.adswizz.sdk;

public class AdswizzSDKConfig {
}
