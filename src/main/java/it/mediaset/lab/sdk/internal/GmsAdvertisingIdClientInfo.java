/*
 * Ignores its context, and getId always returns null, which the interface defines as no id
 * available.
 */
package it.mediaset.lab.sdk.internal;

import android.content.Context;

/**
 * Advertising id on Google Play devices. Reading it needs the Play services ads-identifier
 * client, which this build does not include, so no id is available.
 */
public class GmsAdvertisingIdClientInfo implements IAdvertisingIdClientInfo {

    public GmsAdvertisingIdClientInfo(Context context) {
    }

    @Override
    public String getId() {
        return null;
    }
}
