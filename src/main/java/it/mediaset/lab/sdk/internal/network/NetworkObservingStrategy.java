/*
 * Contract for a source of Connectivity updates for a context, plus a hook for reporting errors
 * with a message.
 */
package it.mediaset.lab.sdk.internal.network;

import android.content.Context;

import io.reactivex.Observable;

public interface NetworkObservingStrategy {

    Observable<Connectivity> observeNetworkConnectivity(Context appContext);

    void onError(String message, Exception e);
}
