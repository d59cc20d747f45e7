/*
 * A content provider starts the SDK singletons when the process starts and answers one read-only
 * query that returns the stored device-id info as a cursor. onCreate saves the context in a static
 * field and initializes the lifecycle and network singletons. query relies on that static context.
 * Every write or type operation returns null or 0.
 */
package it.mediaset.lab.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class SdkContentProvider extends ContentProvider {
    private static final String PROVIDER_NAME = "rti.lab.sdk.provider";
    private static final String androidIdPath = "deviceId";
    private static final String TAG = "SdkContentProvider";
    /**
     * Set in onCreate. query passes it to SharedDeviceIdProvider, so it must be set before any
     * query.
     */
    static Context context;

    @Override
    public boolean onCreate() {
        context = getContext();
        // Android creates content providers before Application.onCreate, so lifecycle callbacks
        // are registered early enough to see the first activity's CREATE.
        RxAllActivityLifecycle.initializeActivityLifecycle(context);
        NetworkStateObservable.initializeNetworkState(context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor resultCursor = null;
        List<String> pathSegments = uri.getPathSegments();
        // Only the first path segment is checked, ignoring case. For a URI ending in /deviceId,
        // the segments are ["deviceId"], which matches. Any other path returns null.
        if (pathSegments != null && pathSegments.size() > 0 && pathSegments.get(0).equalsIgnoreCase(androidIdPath)) {
            SharedDeviceIdProvider sharedInfo = SharedDeviceIdProvider.getInstance(context);
            String[] columns = {"sourceApplicationName", "deviceId", "timestamp", "sourcePackageId", "sourceVersionCode", "sourceVersionName"};
            MatrixCursor cursor = new MatrixCursor(columns, 0);
            // blockingGet holds the calling thread until the stored value arrives. If the source
            // fails, the error is rethrown to the caller.
            Cursor info = sharedInfo.storedDeviceId()
                    .map(newAndroidIdInfo -> {
                        // A row is added only when the info, its android id and its application
                        // name are all present. Otherwise an empty cursor with the six columns is
                        // returned.
                        if (newAndroidIdInfo != null && !TextUtils.isEmpty(newAndroidIdInfo.androidId()) && !TextUtils.isEmpty(newAndroidIdInfo.applicationName())) {
                            Log.d(TAG, "find value add to cursor: " + newAndroidIdInfo);
                            MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                            rowBuilder.add("sourceApplicationName", newAndroidIdInfo.applicationName());
                            rowBuilder.add("deviceId", newAndroidIdInfo.androidId());
                            rowBuilder.add("timestamp", newAndroidIdInfo.timestamp());
                            rowBuilder.add("sourcePackageId", newAndroidIdInfo.sourcePackageId());
                            rowBuilder.add("sourceVersionCode", newAndroidIdInfo.sourceVersionCode());
                            rowBuilder.add("sourceVersionName", newAndroidIdInfo.sourceVersionName());
                        }
                        Log.d(TAG, "end query return value");
                        return cursor;
                    }).blockingGet();
            // A null result, which blockingGet returns when the source completes without a value,
            // leaves resultCursor null.
            if (info != null) {
                resultCursor = info;
            }

        }

        return resultCursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
