// Stand-in for the AdsWizz SDK's in-stream metadata entry (com.adswizz.sdk.MetadataItem): plain, empty.
package com.adswizz.sdk;

public class MetadataItem {
}
