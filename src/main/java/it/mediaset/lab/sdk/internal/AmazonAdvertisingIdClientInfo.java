/*
 * Reads the advertising id from the device's secure settings on every getId call, with no caching.
 * The lookup returns null when that setting is absent.
 */
package it.mediaset.lab.sdk.internal;

import android.content.Context;
import android.provider.Settings;

/**
 * Advertising id on Fire OS devices, which keep it in the secure settings.
 */
public class AmazonAdvertisingIdClientInfo implements IAdvertisingIdClientInfo {

    private final Context context;

    public AmazonAdvertisingIdClientInfo(Context context) {
        this.context = context;
    }

    @Override
    public String getId() {
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }
}
