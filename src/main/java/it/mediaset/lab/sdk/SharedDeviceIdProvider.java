/*
 * Supplies one device-id record (AndroidIdData) per process, which may be taken from other apps'
 * content providers. deviceId() looks first in this app's private preferences, then queries
 * providers whose authority ends with "rti.lab.sdk.provider", and finally builds a new id from
 * Settings.Secure.ANDROID_ID. The id carries the "a_" or "h_" prefix from getDeviceIdPrefix, and
 * any new or re-prefixed record is written back through save. The built Single is cached in
 * deviceIdSingle so the lookup runs once, and it is dropped on error so a later call retries.
 * Preference access goes through getSharedPreferences, and writes hold the instance's monitor.
 */
package it.mediaset.lab.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import it.mediaset.lab.sdk.internal.Functions;

import java.util.List;
import java.util.concurrent.Callable;

class SharedDeviceIdProvider {
    /**
     * Process-wide singleton; the context passed on the first getInstance call is the one kept.
     */
    private static SharedDeviceIdProvider instance = null;
    private final String TAG = SharedDeviceIdProvider.class.getSimpleName();

    private final static String androidIdPath = "deviceId";

    /**
     * Set lazily by getSharedPreferences; volatile so the double-checked locking there publishes a
     * fully built instance.
     */
    volatile SharedPreferences sharedPreferences;
    /**
     * Cached result of deviceId(). It is created under the instance lock and reset to null by
     * doOnError.
     */
    private volatile Single<AndroidIdData> deviceIdSingle;
    final String name;
    final Context context;

    private SharedDeviceIdProvider(Context context) {
        this.context = context;
        // Preference file name; save and readValueFromPrefs use the same six keys inside it.
        this.name = "rti-lab-device-id";
    }

    /**
     * Not synchronized. Later calls return the existing instance and ignore their context.
     */
    public static SharedDeviceIdProvider getInstance(Context context) {
        if (instance == null) {
            instance = new SharedDeviceIdProvider(context);
        }
        return instance;
    }

    /**
     * Reads only the local preferences, at subscription time, with no provider query and no prefix
     * handling. An empty store gives a record with a null id and timestamp -1.
     */
    Single<AndroidIdData> storedDeviceId() {
        return Single.fromCallable(new Callable<AndroidIdData>() {
                                       @Override
                                       public AndroidIdData call() throws Exception {
                                           return readValueFromPrefs();
                                       }
                                   });
    }

    /**
     * Ritorna il prefisso da aggiungere al device id: "a_" se sono disponibili i servizi di google
     * oppure se i servizi Huawei non sono disponibili, "h_" altrimenti.
     */

    private Single<String> getDeviceIdPrefix() {
        if (SdkUtils.isGoogleServiceAvailable(context)) {
            return Single.just("a_");

        } else {
            // Evaluated on every deviceId() call before the cache is checked, so it still runs
            // when the id is already cached.
            return RTILabSDK.isHmsServiceAvailable(context)
                    .map(isHmsServiceAvailable -> {
                        if (isHmsServiceAvailable) {
                            return "h_";
                        } else {
                            return "a_";
                        }

                    });
        }
    }

    /**
     * The prefix is computed on each call, but the Single built by the first call captures that
     * call's idPrefix. Later calls get the cached record whatever prefix they compute.
     */
    public Single<AndroidIdData> deviceId() {
        return getDeviceIdPrefix()
                .flatMap(new Function<String,  SingleSource<AndroidIdData>>() {
                    @Override
                    public SingleSource<AndroidIdData> apply(final String idPrefix) throws Exception {
                        // The lock only guards building and assigning deviceIdSingle. The body of
                        // the created Single runs when flatMap subscribes to it after apply
                        // returns, so it executes outside this lock.
                        synchronized (SharedDeviceIdProvider.this) {
                            Log.d(TAG, "start get rtiSdkAndroidId");
                            if (deviceIdSingle == null) {
                                deviceIdSingle = Single.create(new SingleOnSubscribe<AndroidIdData>() {
                                    @Override
                                    public void subscribe(SingleEmitter<AndroidIdData> emitter)
                                            throws Exception {
                                        // Local preferences take priority; providers are queried
                                        // only when the stored record counts as empty under
                                        // androidIdDataIsEmpty.
                                        AndroidIdData androidIdData = readValueFromPrefs();
                                        if (androidIdDataIsEmpty(androidIdData)) {
                                            ContentResolver contentResolver = context.getContentResolver();
                                            List<String> authorityList = SdkUtils.getAuthorityProviderList(context);
                                            Log.d(TAG, "rtiSdkAndroidId: authorityList size: " + authorityList.size());

                                            // Authorities are tried in the order
                                            // getAuthorityProviderList returns them. The first
                                            // cursor with at least one row ends the loop, whether
                                            // or not a record was read from it, and every opened
                                            // cursor is closed.
                                            for (String element : authorityList) {
                                                if (element.endsWith("rti.lab.sdk.provider")) {
                                                    Uri uri = Uri.parse("content://" + element + "/" + androidIdPath);
                                                    if (contentResolver != null) {
                                                        Log.d(TAG, "rtiSdkAndroidId do query: " + uri);
                                                        Cursor cursor = contentResolver.query(uri, null, null, null, null);
                                                        if (cursor != null && cursor.getCount() > 0) {
                                                            if (cursor.moveToFirst()) {
                                                                // get column info
                                                                Log.d(TAG, "rtiSdkAndroidId get result query");
                                                                // Reads the first row by column name, using the same
                                                                // six names that save writes as preference keys.
                                                                String idValue = cursor.getString(cursor.getColumnIndex("deviceId"));
                                                                String appName =  cursor.getString(cursor.getColumnIndex("sourceApplicationName"));
                                                                Long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                                                                String sourcePackageId = cursor.getString(cursor.getColumnIndex("sourcePackageId"));
                                                                String sourceVersionName = cursor.getString(cursor.getColumnIndex("sourceVersionName"));
                                                                String sourceVersionCode = cursor.getString(cursor.getColumnIndex("sourceVersionCode"));

                                                                Log.d(TAG, "rtiSdkAndroidId idValue: " + idValue +
                                                                        " appName: " + appName + " timestamp: " + timestamp);
                                                                androidIdData = AndroidIdData.create(idValue, appName, timestamp,
                                                                        sourcePackageId, sourceVersionName, sourceVersionCode);
                                                            }
                                                            cursor.close();
                                                            break;
                                                        } else if (cursor != null) {
                                                            cursor.close();
                                                        }
                                                    }
                                                }
                                            }

                                            // Still empty after all providers, so a fresh id is
                                            // built from idPrefix plus ANDROID_ID: "a_" and
                                            // "abc123" give "a_abc123". It gets this app's label,
                                            // versions, package and the current time.
                                            if (androidIdDataIsEmpty(androidIdData)) {
                                                String idValueWithPrefix = idPrefix + Settings.Secure.getString(context.getContentResolver(),
                                                        Settings.Secure.ANDROID_ID);
                                                String appName = SdkUtils.getAppName(context);
                                                Long timestamp = System.currentTimeMillis();
                                                String sourceVersionName = SdkUtils.getAppVersionName(context);
                                                String sourceVersionCode = SdkUtils.getAppVersionCode(context);
                                                String sourcePackageId = context.getPackageName();
                                                androidIdData =
                                                        AndroidIdData.create(idValueWithPrefix, appName, timestamp, sourcePackageId,
                                                                sourceVersionName, sourceVersionCode);
                                            } else if (!androidIdHasPrefix(androidIdData, idPrefix)) {
                                                androidIdData = addPrefixOnDeviceId(androidIdData, idPrefix);
                                            }
                                            // The write is fire-and-forget. The preference edit
                                            // runs synchronously on the subscribing thread, and
                                            // observeOn only moves the completion and error
                                            // logging to the io scheduler, so onSuccess does not
                                            // wait for disk I/O.
                                            save(androidIdData)
                                                    .observeOn(Schedulers.io())
                                                    .doOnComplete(new Action() {
                                                        @Override
                                                        public void run() throws Exception {
                                                            Log.d(TAG, "rtiSdkAndroidId saving completed");
                                                        }
                                                    })
                                                    .subscribe(Functions.EMPTY_ACTION, new Consumer<Throwable>() {
                                                        @Override
                                                        public void accept(Throwable throwable) throws Exception {
                                                            Log.e(TAG, "rtiSdkAndroidId error on saving value: ", throwable);
                                                        }
                                                    });
                                        } else if (!androidIdHasPrefix(androidIdData, idPrefix)) {
                                            Log.d(TAG, "rtiSdkAndroidId must add prefix");
                                            androidIdData = addPrefixOnDeviceId(androidIdData, idPrefix);

                                            save(androidIdData)
                                                    .observeOn(Schedulers.io())
                                                    .doOnComplete(new Action() {
                                                        @Override
                                                        public void run() throws Exception {
                                                            Log.d(TAG, "rtiSdkAndroidId saving completed");
                                                        }
                                                    })
                                                    .subscribe(Functions.EMPTY_ACTION, new Consumer<Throwable>() {
                                                        @Override
                                                        public void accept(Throwable throwable) throws Exception {
                                                            Log.e(TAG, "rtiSdkAndroidId error on saving value: ", throwable);
                                                        }
                                                    });
                                        }

                                        // Emitted once; cache() below replays it to every later
                                        // subscriber of this Single.
                                        emitter.onSuccess(androidIdData);
                                    }
                                }).doOnError(new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Clearing the field after a failure lets the next
                                        // deviceId() call build and run a new lookup instead of
                                        // replaying the error.
                                        deviceIdSingle = null;
                                    }
                                }).cache();
                            }

                        }

                        return deviceIdSingle;
                    }
                });
    }

    /**
     * A null record removes all six keys; otherwise each field is written. The lock is the same
     * monitor used by deviceId and getSharedPreferences. apply() updates the in-memory preferences
     * at once and writes to disk in the background, so completion does not mean the data is on
     * disk. Exceptions are reported through tryOnError.
     */
    private Completable save(final AndroidIdData androidIdData) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                try {
                    synchronized (SharedDeviceIdProvider.this) {
                        SharedPreferences.Editor editor = getSharedPreferences().edit();
                        if (androidIdData == null) {
                            editor.remove("deviceId");
                            editor.remove("sourceApplicationName");
                            editor.remove("timestamp");
                            editor.remove("sourcePackageId");
                            editor.remove("sourceVersionName");
                            editor.remove("sourceVersionCode");
                        } else {
                            editor.putString("deviceId", androidIdData.androidId());
                            editor.putString("sourceApplicationName", androidIdData.applicationName());
                            editor.putLong("timestamp", androidIdData.timestamp());
                            editor.putString("sourcePackageId", androidIdData.sourcePackageId());
                            editor.putString("sourceVersionName", androidIdData.sourceVersionName());
                            editor.putString("sourceVersionCode", androidIdData.sourceVersionCode());
                        }
                        editor.apply();
                    }
                    Log.d(TAG, "rtiSdkAndroidId save: " + androidIdData);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.tryOnError(e);
                }
            }
        });
    }

    /**
     * Missing keys default to null for the id and app name, -1 for the timestamp and "" for the
     * other three, so a fresh store reads as empty under androidIdDataIsEmpty.
     */
    private AndroidIdData readValueFromPrefs() {
        SharedPreferences preferences = getSharedPreferences();

        String idValue = preferences.getString("deviceId", null);
        String appName = preferences.getString("sourceApplicationName", null);
        Long timestamp = preferences.getLong("timestamp", -1);
        String sourcePackageId = preferences.getString("sourcePackageId", "");
        String sourceVersionName = preferences.getString("sourceVersionName", "");
        String sourceVersionCode = preferences.getString("sourceVersionCode", "");


        return AndroidIdData.create(idValue, appName, timestamp, sourcePackageId, sourceVersionName, sourceVersionCode);
    }

    /**
     * Double-checked locking on this instance; the volatile field lets the outer unsynchronized
     * read see a complete instance.
     */
    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            synchronized (this) {
                if (sharedPreferences == null) {
                    sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                }
            }
        }
        return sharedPreferences;
    }

    /**
     * Empty when the id is null or "", or when all four text metadata fields are empty; the
     * timestamp is not considered. For example, id "a_x" with a blank package, name and versions
     * counts as empty and triggers the provider lookup.
     */
    private boolean androidIdDataIsEmpty(AndroidIdData androidIdData) {
        if (TextUtils.isEmpty(androidIdData.androidId()) ||
                ((TextUtils.isEmpty(androidIdData.sourcePackageId()) &&
                        TextUtils.isEmpty(androidIdData.applicationName()) &&
                        TextUtils.isEmpty(androidIdData.sourceVersionCode()) &&
                        TextUtils.isEmpty(androidIdData.sourceVersionName())))) {
           return true;
        }

        return false;
    }

    /**
     * A null id never has the prefix; the test is a plain case-sensitive startsWith.
     */
    private boolean androidIdHasPrefix(AndroidIdData androidIdData, String prefix) {
        if (androidIdData.androidId() != null && androidIdData.androidId().startsWith(prefix)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a new record instead of changing the given one, and stamps it with the current time
     * rather than keeping the original timestamp.
     */
    private AndroidIdData addPrefixOnDeviceId(AndroidIdData androidIdData, String prefix) {
        String idValueUpdated = prefix + androidIdData.androidId();
        return AndroidIdData.create(idValueUpdated, androidIdData.applicationName(),
                System.currentTimeMillis(), androidIdData.sourcePackageId(), androidIdData.sourceVersionName(),
                androidIdData.sourceVersionCode());
    }

}
