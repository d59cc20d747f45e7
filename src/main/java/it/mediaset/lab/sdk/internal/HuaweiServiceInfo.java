/*
 * A single yes/no check made against the Context the caller passes in.
 */
package it.mediaset.lab.sdk.internal;

import android.content.Context;

/**
 * Implemented by a kit that knows whether Huawei mobile services run on the device.
 */
public interface HuaweiServiceInfo {

    boolean isHmsServiceAvailable(Context context);
}
