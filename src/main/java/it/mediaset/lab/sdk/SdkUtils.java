/*
 * Static helpers that turn package, build and screen data into user-agent, SDK-info and backend
 * strings, choose an advertising id and service family, and reshape URLs, query strings, maps and
 * JSON. The string builders stack: getUserAgent joins getAppNameAndVersionCode,
 * getAndroidVersionAndDeviceName and getSdkInfo, and these read PackageManager again on every
 * call, since nothing is cached. getAdvertisingId and isHmsServiceAvailable look in a kit map
 * passed by the caller and take the first entry of the matching interface. The only shared state
 * is the fixed package-name lists used for exact-match app checks.
 */
package it.mediaset.lab.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import it.mediaset.lab.sdk.internal.AmazonAdvertisingIdClientInfo;
import it.mediaset.lab.sdk.internal.GmsAdvertisingIdClientInfo;
import it.mediaset.lab.sdk.internal.HuaweiServiceInfo;
import it.mediaset.lab.sdk.internal.IAdvertisingIdClientInfo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class SdkUtils {
    /**
     * Exact package names tested by isWitty; a suffix or variant not listed here does not match.
     */
    private static final List<String> WITTY_PACKAGE_NAMES = Arrays.asList(
            "it.fascinopgt.android.witty","it.fascinopgt.android.witty.dev",
            "it.fascinopgt.witty.dev","it.fascinopgt.witty");
    /**
     * Exact package names tested by isOtt.
     */
    private static final List<String> OTT_PACKAGE_NAMES = Arrays.asList(
            "it.fabbricadigitale.android.videomediaset",
            "it.fabbricadigitale.android.videomediaset.preprod",
            "it.fabbricadigitale.android.videomediaset.dev","it.mediaset.lab.sdk.sample");
    /**
     * Exact package names tested by isNews.
     */
    private static final List<String> NEWS_PACKAGE_NAMES = Arrays.asList(
            "it.froggy.tgcom", "it.froggy.tgcom.dev", "it.mediaset.tgcom.huawei.android",
            "it.mediaset.tgcom.huawei.android.dev", "it.froggymedia.sportmediaset", "it.froggymedia.sportmediaset.dev");

    /**
     * Used both as the #platform# placeholder value and as the first segment of
     * extractOsAndPackageNameAndVersion.
     */
    public static final String PLATFORM = "android";

    public static String getBuildDeviceName() {
        return Build.DEVICE;
    }

    /**
     * Avoids repeating the maker when the model already begins with it. The test is
     * case-sensitive, so maker "abc" with model "abc X1" gives "Abc X1", while model "ABC X1"
     * gives "Abc ABC X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }

        return capitalize(manufacturer) +" " + model;
    }

    /**
     * Upper-cases the first letter at the start and after each whitespace and leaves every other
     * character as it is. Non-letters do not use up the flag, so "1abc def" becomes "1Abc Def".
     * Null or empty input is returned unchanged.
     */
    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder capitalizedStringBuilder = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                capitalizedStringBuilder.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            capitalizedStringBuilder.append(c);
        }
        return capitalizedStringBuilder.toString();
    }

    /**
     * Produces "label/versionCode", e.g. "MyApp/42". Either half can be empty when the package
     * lookup fails, giving "/42" or "MyApp/".
     */
    public static String getAppNameAndVersionCode(Context context) {
        return getAppName(context) + "/" + getAppVersionCode(context);
    }

    /**
     * Returns the application label, or "" when the package name is empty or NameNotFoundException
     * is thrown. The emptiness test uses getPackageName(), while the lookup uses the
     * ApplicationInfo's packageName.
     */
    public static String getAppName(Context context) {

        final String packageName = context.getPackageName();
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo;

        if (!TextUtils.isEmpty(packageName)) {
            try {
                applicationInfo = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            } catch (final PackageManager.NameNotFoundException e) {
                applicationInfo = null;
            }
        } else {
            applicationInfo = null;
        }

        return (String) (applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "");
    }

    /**
     * Returns the manifest versionName, or "" when the package name is empty or not found. A
     * manifest without versionName yields null rather than "".
     */
    public static String getAppVersionName(Context context) {

        final String packageName = context.getPackageName();
        final PackageManager pm = context.getPackageManager();

        if (!TextUtils.isEmpty(packageName)) {
            try {
                final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                return packageInfo.versionName;
            } catch (final PackageManager.NameNotFoundException e) {
            }
        }
        return "";
    }

    /**
     * Returns the integer versionCode as a decimal string, e.g. "42", or "" on failure, so the
     * result is never null.
     */
    public static String getAppVersionCode(Context context) {

        final String packageName = context.getPackageName();
        final PackageManager pm = context.getPackageManager();

        if (!TextUtils.isEmpty(packageName)) {
            try {
                final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                return String.valueOf(packageInfo.versionCode);
            } catch (final PackageManager.NameNotFoundException e) {
            }
        }
        return "";
    }

    /**
     * Builds the bracketed platform part of the user agent with a space on each side, e.g. "
     * (Linux;Android 11; Abc X1 Build/B1) ". The device-name and build-id segments are left out
     * when they are empty.
     */
    public static String getAndroidVersionAndDeviceName(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(" (Linux;Android ");
        sb.append(Build.VERSION.RELEASE);

        String deviceName = getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            sb.append("; ").append(deviceName);
        }

        if (!TextUtils.isEmpty(Build.ID)) {
            sb.append(" Build/").append(Build.ID);
        }

        sb.append(") ");
        return sb.toString();
    }

    /**
     * "%-20s" pads the SDK info with trailing spaces to at least 20 characters and never truncates
     * it, so longer info is appended as is. The result looks like "MyApp/42 (Linux;Android 11; Abc
     * X1 Build/B1) RTILabSDK/...", and the space after the app part comes from
     * getAndroidVersionAndDeviceName.
     */
    public static String getUserAgent(Context context) {
        return getAppNameAndVersionCode(context) + getAndroidVersionAndDeviceName(context)
                + String.format("%-20s", getSdkInfo(context));
    }

    /**
     * Each of the first two parts is left-justified to its own length plus one, which simply
     * appends a single space. For userAgent "UA" and app part "MyApp/42" the result is "UA
     * MyApp/42 " followed by the SDK info. A null userAgent throws when its length is read.
     */
    public static String getWebViewUserAgent(String userAgent, Context context) {
        return String.format("%-" + (userAgent.length() + 1)  + "s", userAgent)
                + String.format("%-" + (getAppNameAndVersionCode(context).length() + 1)
                + "s", getAppNameAndVersionCode(context)) + getSdkInfo(context);

    }

    /**
     * Produces "RTILabSDK/<sdk
     * version>;<tablet-app|smartphone-app>;<package>;<versionName>;<versionCode>". Empty version
     * fields keep their separators, e.g. "...;pkg;;42" when versionName is empty.
     */
    public static String getSdkInfo(Context context) {
        return "RTILabSDK/" + getSdkVersion() + ";" + getPlatformType(context) + ";"
                + getPackageNameAndVersionName(context) + ";" + getAppVersionCode(context);
    }

    public static String getPackageNameAndVersionName(Context context) {
        return context.getPackageName() + ";" + getAppVersionName(context);
    }

    public static String getSdkVersion() {
        return "0.43.23";
    }

    /**
     * Produces a slash-separated backend identity, e.g. "android/11/com.example.app/1.2-42": OS
     * release, package, version name, then version code after a dash.
     */
    public static String getBackendAppName(Context context) {
        return "android/" + Build.VERSION.RELEASE + "/" +context.getPackageName() + "/"
                +getAppVersionName(context) + "-" + getAppVersionCode(context);
    }

    /**
     * Masks the size bits of screenLayout. LARGE and XLARGE count as tablet; SMALL, NORMAL and an
     * undefined size count as smartphone. The answer follows the current resource configuration.
     */
    public static String getPlatformType(Context context) {
        return ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? "tablet-app" : "smartphone-app";
    }

    /**
     * Joins the vendor id and the SDK device id with a colon: vendor "v1" and device id "a_xyz"
     * give "v1:a_xyz", and a null idFromVendor appears as "null". subscribeOn moves the
     * subscription to the device-id Single onto the io scheduler.
     */
    public static Single<String> getServerSideIdentifier(Context context, final String idFromVendor) {
        return RTILabSDK.getDeviceId(context).subscribeOn(Schedulers.io())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        final StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(idFromVendor).append(":").append(s);
                        return stringBuilder.toString();
                    }
                });
    }

    /**
     * Ritorna tutti i valori del campo authority dei content provider installati che terminano con "rti.lab.sdk.provider"
     */
    static List<String> getAuthorityProviderList(Context context) {
        String RTI_LAB_SDK_PROVIDER_SUFFIX = "rti.lab.sdk.provider";
        List<String> authorityListToQuery = new ArrayList<>();
        // The list keeps the package manager's order. That order decides which provider
        // SharedDeviceIdProvider.deviceId queries first.
        final List<ProviderInfo> providerList = context.getPackageManager().queryContentProviders(null, 0, 0);
        // Some package managers answer null rather than an empty list.
        if (providerList == null) return authorityListToQuery;

        for (ProviderInfo pi : providerList) {
            // Any authority ending in the suffix matches, e.g. "com.example.rti.lab.sdk.provider".
            if (pi.authority.endsWith(RTI_LAB_SDK_PROVIDER_SUFFIX)) {
                authorityListToQuery.add(pi.authority);
            }
        }

        return authorityListToQuery;
    }

    /**
     * Deferred, so the service checks and the id lookup run again at each subscription, on the
     * subscribing thread. Google Play services are tried first, then the manufacturer check, then
     * the first mapKit entry (in the map's iteration order) whose value implements
     * IAdvertisingIdClientInfo. In the first two paths an exception from getId fails the Single.
     * In the kit path any failure becomes an empty Optional.
     */
    public static Single<Optional<String>> getAdvertisingId(final Context context,
                                                            final Map<Class<? extends RTILabKit>, RTILabKit> mapKit) {

        return Single.defer(new Callable<SingleSource<? extends Optional<String>>>() {
            @Override
            public SingleSource<? extends Optional<String>> call() throws Exception {

                IAdvertisingIdClientInfo googleAdIdInfo = null;

                if (isGoogleServiceAvailable(context)) {
                    googleAdIdInfo = new GmsAdvertisingIdClientInfo(context);
                } else if (isAmazonServiceAvailable()) {
                    googleAdIdInfo = new AmazonAdvertisingIdClientInfo(context);
                } else {
                    if (mapKit != null) {
                        // firstOrError fails when no kit matches, and onErrorReturnItem turns
                        // that, or any getId failure, into Optional.empty(). A null id also maps
                        // to empty through ofNullable.
                        return Single.just(mapKit)
                                .flattenAsObservable(Map::entrySet)
                                .filter(entry -> entry.getValue() instanceof IAdvertisingIdClientInfo)
                                .map(Map.Entry::getValue)
                                .firstOrError()
                                .map(huaweiKit -> (IAdvertisingIdClientInfo) huaweiKit)
                                .map(IAdvertisingIdClientInfo::getId)
                                .map(Optional::ofNullable)
                                .onErrorReturnItem(Optional.empty());
                    } else {
                        Log.w("RTILabSDK", "getAdvertisingId failed because HuaweiKit has not " +
                                "been initialized. On Huawei devices, you need to call " +
                                "RTILabSDK.with(...) before using this method.");
                    }
                }

                // Reached by the first two paths and by a null mapKit. googleAdIdInfo is null only
                // in the last case, which yields an empty Optional.
                return Single.just(Optional.ofNullable(googleAdIdInfo != null ?
                        googleAdIdInfo.getId() : null));
            }
        });
    }

    /**
     * Questo metodo sostituisce nella querystring di una stringa (tendenzialmente una url) i tag
     * con valori riferiti allo smartphone che si utilizza.
     * Nello specifico:
     * #os-version# -> L'OS version dello smartphone
     * #sdk-version# -> La versione dell'SDK
     * #package-id# -> Il package name, identificativo dell'app.
     * #platform# -> La piattaforma ("android")
     * #app-version# -> La version name dell'app
     */
    public static String replaceDefaultPlaceholderOnUrl(Context context, String data) {
        // String.replace swaps every occurrence, so the contains checks only skip work. For
        // example, "v=#app-version#&p=#platform#" becomes "v=1.2&p=android". A null data throws at
        // the first contains.
        if (data.contains("#os-version#")) {
            data = data.replace("#os-version#", Build.VERSION.RELEASE);
        }
        if (data.contains("#sdk-version#")) {
            data = data.replace("#sdk-version#", getSdkVersion());
        }
        if (data.contains("#package-id#")) {
            data = data.replace("#package-id#", context.getPackageName());
        }
        if (data.contains("#platform#")) {
            data = data.replace("#platform#", PLATFORM);
        }
        if (data.contains("#app-version#")) {
            data = data.replace("#app-version#", getAppVersionName(context));
        }
        return data;
    }

    /**
     * A parameter with one value maps to that String. A repeated name maps to a nested Map built
     * from values shaped "key=value", so "?q=x&f=a=1&f=b=2" gives {q:"x", f:{a:"1", b:"2"}}. In
     * the repeated case, values without "=" are skipped, a later equal key overwrites an earlier
     * one, and "a=1=2" keeps only a→"1". A single "a=1" stays the plain String "a=1".
     */
    public static Map<String, Object> getQueryParamsMapFromUrl(Uri data) {
        List<String> queryParamsNames = new ArrayList<>(data.getQueryParameterNames());
        Map<String, Object> queryParamsMap = new HashMap<>();
        for (String paramName : queryParamsNames) {
            List<String> paramValues = data.getQueryParameters(paramName);
            if (paramValues.size() == 1) {
                queryParamsMap.put(paramName, paramValues.get(0));
            } else {
                Map<String, String> paramValueMap = new HashMap<>();
                for (String paramValue : paramValues) {
                    if (paramValue.contains("=")) {
                        List<String> tempMapList = Arrays.asList(paramValue.split("=", -1));
                        paramValueMap.put(tempMapList.get(0), tempMapList.get(1));
                    }
                }
                queryParamsMap.put(paramName, paramValueMap);
            }
        }
        return queryParamsMap;
    }

    /**
     * Returns "android/<package>/<versionName>", with no OS release and no version code unlike
     * getBackendAppName, or "" when the package lookup fails.
     */
    public static String extractOsAndPackageNameAndVersion(Context context) {
        String versionName;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName  = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(PLATFORM)
                .append("/")
                .append(context.getPackageName())
                .append("/")
                .append(versionName); //format android/packageName/appVersion
        return builder.toString();
    }

    public static boolean isWitty(Context context) {
        return WITTY_PACKAGE_NAMES.contains(context.getPackageName());
    }

    public static boolean isOtt(Context context) {
        return OTT_PACKAGE_NAMES.contains(context.getPackageName());
    }

    public static boolean isNews(Context context) {
        return NEWS_PACKAGE_NAMES.contains(context.getPackageName());
    }

    /**
     * TextUtils.join adds no escaping, so an element containing a comma cannot be told apart from
     * two elements; an empty list gives "".
     */
    public static String createStringFromArrayWithCommaSeparator(List<String> list) {
        return TextUtils.join(",", list);
    }

    /**
     * Questo metodo mi permette di capire se il Context da passare a Glide e' ancora valido:
     * ritorna false se e' null, oppure se e' un Activity destroyed o in finishing.
     */
     public static boolean checkContextStatusForGlide(Context context) {
         if (context == null) {
             return false;
         } else if (context instanceof Activity){
             Activity activity = (Activity) context;
             return !activity.isDestroyed() && !activity.isFinishing();
         } else {
             return true;
         }
     }

    /**
     * Changes the builder only on API level 19 or lower; on newer levels it is returned untouched.
     * On those levels it installs TLSSocketFactory with the platform default X509 trust manager.
     * It then lists connection specs in order of preference: a MODERN_TLS copy limited to TLS 1.2,
     * then COMPATIBLE_TLS, then CLEARTEXT.
     */
    public static OkHttpClient.Builder enableTls12(OkHttpClient.Builder okHttpClientBuilder) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // OkHttp's sslSocketFactory overload needs a single X509TrustManager. Anything
                // else throws IllegalStateException, which is not among the caught exceptions and
                // so reaches the caller.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

                okHttpClientBuilder.sslSocketFactory(new TLSSocketFactory(), trustManager);
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                okHttpClientBuilder.connectionSpecs(specs);
            } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                e.printStackTrace();
            }
        }
        return okHttpClientBuilder;
    }

    /**
     * Adapts OkHttp's asynchronous enqueue to a Single. Each subscription makes a new Call,
     * disposing cancels that Call, and the Response is emitted on OkHttp's callback thread. The
     * subscriber owns the emitted Response and must close it.
     */
    public static Single<Response> getOkHttpResponseAsync(OkHttpClient httpClient, Request request) {
        return Single.create(new SingleOnSubscribe<Response>() {
            @Override
            public void subscribe(final SingleEmitter<Response> emitter) throws Exception {
                final Call call = httpClient.newCall(request);
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        call.cancel();
                    }
                });

                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // tryOnError drops the failure when the subscriber is already gone, the
                        // usual case after a cancel, instead of passing it to the global RxJava
                        // error handler.
                        emitter.tryOnError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A disposed subscriber no longer takes the response, so its body is closed here.
                        if (emitter.isDisposed()) {
                            response.close();
                        } else {
                            emitter.onSuccess(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns a new LinkedHashMap in the same order, with prefix + key at every depth, recursing
     * into values that are Maps; lists and other values are kept as they are. With "x_",
     * {"a":1,"b":{"c":2}} becomes {"x_a":1,"x_b":{"x_c":2}}. The input map is not modified, and a
     * null key becomes the prefix followed by "null".
     */
    public static Map<String, Object> addPrefixOnMapKeys(Map<String, Object> map, String addToStringStart) {

        Map<String, Object> mapWithNewPrefix = new LinkedHashMap<>();

        for (Map.Entry<String, Object> entry : map.entrySet()) {

            String keyTransformed = changeSingleKey(entry.getKey(), addToStringStart);
            Object value = entry.getValue();

            if (entry.getValue() instanceof Map) {
                value = addPrefixOnMapKeys((Map<String, Object>) entry.getValue(), addToStringStart);
            }
            mapWithNewPrefix.put(keyTransformed, value);
        }
        return mapWithNewPrefix;
    }

    private static String changeSingleKey(String keyToChange, String addToStringStart) {
        StringBuilder newKey = new StringBuilder();
        newKey.append(addToStringStart).append(keyToChange);
        return newKey.toString();
    }

    /**
     * Removes entries in place through the iterator, which avoids ConcurrentModificationException.
     * The map must support Iterator.remove: an unmodifiable map holding a null throws
     * UnsupportedOperationException.
     */
    public static <K, V> void removeNullsFromMap(Map<K, V> map) {
        for (Iterator<Map.Entry<K, V>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<K, V> entry = it.next();
            if (entry.getValue() == null || entry.getKey() == null) {
                it.remove();
            }
        }
    }

    /**
     * merge two JsonObject
     */
    public static JsonObject mergeJson(JsonObject a, JsonObject b) {

        // Modifies and returns a: every member of b is added, and on a shared key b's value
        // replaces a's. b itself is left as is.
        for (Map.Entry<String, JsonElement> entry : b.entrySet()) {
            a.add(entry.getKey(), entry.getValue());
        }
        return a;
    }

    /**
     * Only SUCCESS counts. Results such as an outdated or disabled Play services install count as
     * unavailable, which sends callers to their fallback paths.
     */
    public static boolean isGoogleServiceAvailable(Context context) {
        int resultCode = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Asks the first mapKit entry that implements HuaweiServiceInfo. If there is no such entry, or
     * its check throws, the result is false. A null mapKit logs a warning and gives false without
     * asking anything.
     */
    static Single<Boolean> isHmsServiceAvailable(Context context,
                                                 Map<Class<? extends RTILabKit>, RTILabKit> mapKit) {
        Boolean hmsAvailable = false;
        if (mapKit != null) {
            return Single.just(mapKit)
                    .flattenAsObservable(Map::entrySet)
                    .filter(entry -> entry.getValue() instanceof HuaweiServiceInfo)
                    .map(Map.Entry::getValue)
                    .firstOrError()
                    .map(huaweiKit -> (HuaweiServiceInfo) huaweiKit)
                    .map(huaweiKit -> huaweiKit.isHmsServiceAvailable(context))
                    .onErrorReturnItem(hmsAvailable);
        } else {
            Log.w("RTILabSDK", "isHmsServiceAvailable failed because HuaweiKit has not been " +
                    "initialized. On Huawei devices, you need to call RTILabSDK.with(...) before using " +
                    "this method.");
        }
        return Single.just(hmsAvailable);
    }

    /**
     * Questa funzione ritorna True if device is run on Amazon device or False if other
     */
    public static boolean isAmazonServiceAvailable() {
        // Compares the build manufacturer with a fixed name, ignoring case; no service is queried.
        return Build.MANUFACTURER.equalsIgnoreCase("Amazon");
    }

    /**
     * Turns snake_case into camelCase by removing each underscore and upper-casing the character
     * after it: "user_id" gives "userId". Characters before the first underscore keep their case.
     * A double underscore collapses in two passes: "a__b" becomes "a_b", then "aB". A null s
     * throws.
     */
    public static String toCamel(String s){
        if (!s.contains("_")) return s;

        StringBuilder sb = new StringBuilder(s);
        for (int p = -1; (p = sb.indexOf("_")) > -1; ) {
            // A trailing underscore is dropped.
            int end = Math.min(p + 2, sb.length());
            sb.replace(p, end, sb.substring(p+1, end).toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Null or empty input returns null without calling Gson. Otherwise Gson's parse exceptions
     * reach the caller. The cast to T is unchecked, so type must match the variable the result is
     * assigned to.
     */
    public static <T> T deserializeJsonString(Gson gson,
                                              String stringToDeserialize, Type type) {
        if (TextUtils.isEmpty(stringToDeserialize)) return null;
        return gson.fromJson(stringToDeserialize, type);
    }
}
