/*
 * A process-wide singleton turns every activity lifecycle callback and the process start/stop into
 * RxJava streams. Each callback pushes an (activity, event) pair into one shared BehaviorSubject.
 * The constructor subscribes to that same subject, so every pair also passes through
 * dispatchActivityEvent. That method tracks the current activity, keeps a per-activity subject
 * from CREATE to DESTROY, and sets the foreground flag. initializeActivityLifecycle must run
 * before getInstance, and SdkContentProvider.onCreate makes that call. Process ON_START and
 * ON_STOP become FOREGROUND and BACKGROUND pairs attributed to the current activity.
 */
package it.mediaset.lab.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RxAllActivityLifecycle implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private final String TAG = RxAllActivityLifecycle.class.getSimpleName();
    private static RxAllActivityLifecycle instance;
    /**
     * Keyed by Activity instance. An entry is created on CREATE and removed on DESTROY. Activities
     * whose CREATE was never seen have no entry, so their events are not stored here.
     */
    private final Map<Activity, BehaviorSubject<ActivityEvent>> activityBehaviorSubjectMap = new ConcurrentHashMap<>();
    /**
     * A BehaviorSubject replays the latest pair, so a new subscriber first receives the most
     * recent event of whichever activity produced it.
     */
    private final BehaviorSubject<Pair<Activity, ActivityEvent>> allActivityEventSubject = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> appForegroundSubject = BehaviorSubject.create();
    /**
     * A weak reference, so tracking the current activity does not keep a finished activity from
     * being collected.
     */
    private WeakReference<Activity> mCurrentActivity;

    /**
     * These counters only ever increase. onActivityStopped compares started with stopped to tell
     * when every started activity has stopped.
     */
    private int started;
    private int resumed;
    private int paused;
    private int stopped;

    public enum ActivityEvent {
        CREATE,
        START,
        RESUME,
        PAUSE,
        STOP,
        NOT_VISIBLE,
        BACKGROUND,
        FOREGROUND,
        DESTROY
    }

    public static RxAllActivityLifecycle getInstance() {
        if (instance == null) {
            Log.e(RxAllActivityLifecycle.class.getSimpleName(), "RxAllActivityLifecycle must initialize inside provider or RTILabSdk, you don't have the Activity Lifecycle changes", new Exception("RxAllActivityLifecycle not initialized"));
            throw new IllegalArgumentException("RxAllActivityLifecycle must initialize inside provider or RTILabSdk");
        }
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls are ignored, even when they pass a
     * different context.
     */
    static void initializeActivityLifecycle(Context context) {
        if (instance == null) {
            instance = new RxAllActivityLifecycle(context);
        }
    }

    /**
     * The internal subscription is the first one on the subject. Each pair therefore updates the
     * current activity, the map and the foreground flag before any external subscriber sees it.
     */
    private RxAllActivityLifecycle(Context context) {
        ((Application) context.getApplicationContext())
                .registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        allLifecycleEvent()
                .subscribe(this::dispatchActivityEvent,
                        e -> Log.e(TAG, "RxAllActivityLifecycle error: ", e));
    }

    public Observable<Pair<Activity, ActivityEvent>> allLifecycleEvent() {
        return allActivityEventSubject;
    }

    public Observable<Boolean> appForegroundState() {
        return appForegroundSubject;
    }

    /**
     * Matches by identity. Because the source replays its latest pair, a new subscriber gets an
     * immediate value only if that pair belongs to this activity. The stream does not complete on
     * DESTROY.
     */
    public Observable<ActivityEvent> getLifecycle(Activity activity) {
        return allLifecycleEvent()
                .filter(activityPair -> activityPair.first == activity)
                .map(activityPair -> activityPair.second);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: " + activity.getLocalClassName());
        dispatchAllEvent(activity, ActivityEvent.CREATE);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted: " + activity.getLocalClassName());
        dispatchAllEvent(activity, ActivityEvent.START);
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed: " + activity.getLocalClassName());
        dispatchAllEvent(activity, ActivityEvent.RESUME);
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused: " + activity.getLocalClassName());
        dispatchAllEvent(activity, ActivityEvent.PAUSE);
        paused++;

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped: " + activity.getLocalClassName());
        dispatchAllEvent(activity, ActivityEvent.STOP);

        stopped++;
        // NOT_VISIBLE goes straight to dispatchActivityEvent, so only this activity's per-activity
        // subject receives it, not allLifecycleEvent. For example, with two starts, the first stop
        // gives 2 <= 1, which is false. The second stop gives 2 <= 2, which is true and emits the
        // event.
        if (started <= stopped) {
            dispatchActivityEvent(Pair.create(activity, ActivityEvent.NOT_VISIBLE));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed: " + activity.getLocalClassName());
        dispatchAllEvent(activity, ActivityEvent.DESTROY);

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        Log.d(TAG, "appStatus: foreground");
        // FOREGROUND is attributed to the current activity and is emitted only if that activity is
        // still reachable. Without one, only the foreground state is updated.
        currentActivity().subscribe(activity -> dispatchAllEvent(activity, ActivityEvent.FOREGROUND),
                e -> appForegroundSubject.onNext(true));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        Log.d(TAG, "appStatus: background");
        // BACKGROUND flows through dispatchActivityEvent, which pushes false. The error branch
        // pushes false directly when no activity is reachable.
        currentActivity().subscribe(activity -> dispatchAllEvent(activity, ActivityEvent.BACKGROUND),
                e -> appForegroundSubject.onNext(false));
    }

    public Single<Activity> currentActivity() {
        // The check is deferred to subscription time. It fails if no activity was ever recorded or
        // if the recorded one has been garbage-collected.
        return Single.fromCallable(() -> {
            if (mCurrentActivity == null || mCurrentActivity.get() == null) {
                throw new Exception("There isn't any activity on lifecycle");
            }
            return mCurrentActivity.get();
        });
    }

    private void dispatchAllEvent(Activity activity, ActivityEvent activityEvent) {
        allActivityEventSubject.onNext(Pair.create(activity, activityEvent));
    }

    private void dispatchActivityEvent(Pair<Activity, ActivityEvent> activityPair) {
        BehaviorSubject<ActivityEvent> eventReasonSubject;
        switch (activityPair.second) {
            case CREATE:
                // Only the very first CREATE sets the current activity. A reference whose activity
                // was cleared is not null, so it is not replaced here; only RESUME replaces it.
                if (mCurrentActivity == null) {
                    mCurrentActivity = new WeakReference<>(activityPair.first);
                }

                activityBehaviorSubjectMap.put(activityPair.first,
                        BehaviorSubject.createDefault(activityPair.second));
                break;

            case RESUME:
                mCurrentActivity = new WeakReference<>(activityPair.first);
                break;

            case FOREGROUND:
            case BACKGROUND:
                appForegroundSubject.onNext(activityPair.second == ActivityEvent.FOREGROUND);
                break;

            default:
                break;
        }
        // On DESTROY the entry is removed, but DESTROY is still delivered to the removed subject,
        // which is never completed. Pairs for activities without an entry are dropped.
        eventReasonSubject = (activityPair.second == ActivityEvent.DESTROY) ?
                activityBehaviorSubjectMap.remove(activityPair.first)
                : activityBehaviorSubjectMap.get(activityPair.first);
        if (eventReasonSubject != null) {
            eventReasonSubject.onNext(activityPair.second);
        }
    }
}
