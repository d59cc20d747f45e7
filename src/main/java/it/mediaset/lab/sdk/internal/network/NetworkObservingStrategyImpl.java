/*
 * Turns Android network changes into a stream of Connectivity snapshots, choosing the mechanism by
 * API level. Below Lollipop each subscription registers its own CONNECTIVITY_ACTION broadcast
 * receiver. On Lollipop and Lollipop MR1 each subscription registers its own NetworkCallback that
 * emits straight to the subscriber. From M on, one call registers a NetworkCallback for
 * internet-capable unrestricted networks and a device-idle receiver, both feeding the shared
 * PublishSubject through onNext, and cancelling the returned stream unregisters them. The
 * networkCallback and idleReceiver fields hold the last registration, and the unregister helpers
 * release whatever those fields hold when they run.
 */
package it.mediaset.lab.sdk.internal.network;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.subjects.PublishSubject;

@SuppressWarnings("deprecation")
public class NetworkObservingStrategyImpl implements NetworkObservingStrategy {

    /**
     * Messages passed to onError when unregistering fails.
     */
    protected static final String ERROR_MSG_RECEIVER = "could not unregister receiver";
    protected static final String ERROR_MSG_NETWORK_CALLBACK = "could not unregister network callback";
    private final String TAG = NetworkObservingStrategyImpl.class.getSimpleName();
    /**
     * Set by the Lollipop and M+ branches and read by tryToUnregisterCallback; a later
     * registration replaces the earlier reference.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Created once per instance; values pushed while nobody is subscribed are dropped.
     */
    private PublishSubject<Connectivity> connectivitySubject;
    private BroadcastReceiver idleReceiver;

    public NetworkObservingStrategyImpl() {
        connectivitySubject = PublishSubject.create();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Observable<Connectivity> observeNetworkConnectivity(final Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // Each subscriber gets its own receiver, registered on subscribe and unregistered on
            // dispose through the main thread.
            return Observable.<Connectivity>create(
                    subscriber -> {
                        final BroadcastReceiver receiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context receiverContext, Intent intent) {
                                // Each broadcast yields a fresh snapshot read from the receiver's
                                // context, not from the intent.
                                subscriber.onNext(Connectivity.create(receiverContext));
                            }
                        };

                        context.registerReceiver(receiver, filter);
                        subscriber.setDisposable(disposeInUiThread(() -> tryToUnregisterReceiver(context, receiver)));
                    })
                    .defaultIfEmpty(Connectivity.create());
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // The callback is stored in the shared field, so disposal unregisters the callback
                // of the most recent subscription. The startWith value is read when this method
                // runs, before any callback fires, and distinctUntilChanged drops consecutive
                // equal snapshots.
                return Observable.<Connectivity>create(subscriber -> {
                    this.networkCallback = createNetworkCallback(subscriber, context);
                    // An empty request matches any network, unlike the M+ branch.
                    final NetworkRequest request = new NetworkRequest.Builder()
                            .build();
                    manager.registerNetworkCallback(request, networkCallback);
                })
                        .doOnDispose(() -> tryToUnregisterCallback(manager))
                        .startWith(Connectivity.create(context))
                        .distinctUntilChanged();
            } else {
                // Registered when this method is called, not on subscription. Callbacks before the
                // first subscriber are lost by the PublishSubject, which is why startWith supplies
                // the current state. The idle receiver reports doze mode to the same subject.
                this.registerIdleReceiver(context);
                networkCallback = createNetworkCallback(context);
                // Only networks with internet access that are not restricted trigger callbacks.
                NetworkRequest request = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                        .build();
                manager.registerNetworkCallback(request, networkCallback);
                // LATEST keeps only the newest snapshot for a slow consumer. Cancelling the stream
                // unregisters the callback and idle receiver held in the fields, and the result is
                // then converted back to an Observable.
                return connectivitySubject.toFlowable(BackpressureStrategy.LATEST)
                        .doOnCancel(() -> {
                            tryToUnregisterCallback(manager);
                            tryToUnregisterReceiver(context);
                        })
                        .startWith(Connectivity.create(context))
                        .distinctUntilChanged()
                        .toObservable();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void registerIdleReceiver(Context context) {
        // Listens for device idle mode changes; the receiver is kept in idleReceiver so that
        // tryToUnregisterReceiver(Context) can remove it.
        final IntentFilter filter = new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        idleReceiver = createBroadcastReceiver();
        context.registerReceiver(idleReceiver, filter);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected BroadcastReceiver createBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // In idle mode it publishes the context-free Connectivity.create() instead of
                // reading the current network state.
                if (isIdleMode(context)) {
                    onNext(Connectivity.create());
                } else {
                    onNext(Connectivity.create(context));
                }
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected boolean isIdleMode(Context context) {
        final String packageName = context.getPackageName();
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
        // Apps exempt from battery optimizations are never treated as idle.
        return powerManager.isDeviceIdleMode() && !isIgnoringBatteryOptimizations;
    }

    protected void tryToUnregisterCallback(ConnectivityManager manager) {
        try {
            // Exceptions are passed to onError instead of propagating, so cancellation still goes
            // on to unregister the receiver.
            manager.unregisterNetworkCallback(networkCallback);
        } catch (Exception ex) {
            onError(ERROR_MSG_NETWORK_CALLBACK, ex);
        }
    }

    protected void tryToUnregisterReceiver(Context context) {
        try {
            // unregisterReceiver throws if the receiver isn't registered; the exception is logged
            // through onError.
            context.unregisterReceiver(idleReceiver);
        } catch (Exception ex) {
            onError(ERROR_MSG_RECEIVER, ex);
        }
    }

    protected NetworkCallback createNetworkCallback(Context context) {
        return new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                onNext(Connectivity.create(context));
            }

            @Override
            public void onLost(Network network) {
                onNext(Connectivity.create(context));
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                // Capability changes are only logged and emit nothing.
                super.onCapabilitiesChanged(network, networkCapabilities);
                Log.d(TAG, "onCapabilitiesChanged: " + networkCapabilities.toString());
            }
        };
    }

    protected void onNext(Connectivity connectivity) {
        // Routes all M+ updates, from the callback and the idle receiver, into the shared subject.
        connectivitySubject.onNext(connectivity);
    }

    protected void tryToUnregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception ex) {
            onError("receiver was already unregistered", ex);
        }
    }

    @Override
    public void onError(String msg, Exception ex) {
        Log.e(TAG, msg, ex);
    }

    private Disposable disposeInUiThread(final Action unregister) {
        // Unregistering runs at once on the main thread. From any other thread it is posted to the
        // main looper, its errors are logged, and the worker is disposed after that single run.
        return Disposables.fromAction(() -> {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                unregister.run();
            } else {
                final Scheduler.Worker inner = AndroidSchedulers.mainThread().createWorker();
                inner.schedule(() -> {
                    try {
                        unregister.run();
                    } catch (Exception e) {
                        onError("Could not unregister receiver in UI Thread", e);
                    }

                    inner.dispose();
                });
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private NetworkCallback createNetworkCallback(final ObservableEmitter<Connectivity> subscriber, final Context context) {
        // Emits directly to this subscription's emitter instead of the shared subject.
        return new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                subscriber.onNext(Connectivity.create(context));
            }

            @Override
            public void onLost(Network network) {
                subscriber.onNext(Connectivity.create(context));
            }
        };
    }
}
