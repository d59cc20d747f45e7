/*
 * Unchecked exception carrying a backend error. It holds a code and a message, an optional title
 * and description, an optional HTTP status, and a `NetworkDataMetrics` object. The two shorter
 * constructors delegate to the full one, passing null for whatever they omit. The accessors return
 * the stored values, except `networkDataMetrics()`, which converts the metrics into a string map
 * on every call.
 */
package it.mediaset.lab.sdk;

import it.mediaset.lab.sdk.internal.NetworkDataMetrics;

import java.util.Map;

/**
 *
 * BackendException is the exception returned from backend services as a business logic error
 *
 */

public class BackendException extends RuntimeException {

    private final String code;
    private final String title;
    private final String description;
    private final String message;
    private final Integer httpCode;

    private final NetworkDataMetrics networkDataMetrics;

    /**
     * Delegates with title, description and httpCode all null.
     */
    public BackendException(String code, String message, NetworkDataMetrics networkDataMetrics) {
        this(code, message, null, null, null, networkDataMetrics);
    }

    public BackendException(String code,
                            String message,
                            Integer httpCode,
                            NetworkDataMetrics networkDataMetrics) {
        // Like the two-argument form, but keeps the HTTP status; title and description stay null.
        this(code, message, null, null, httpCode, networkDataMetrics);
    }

    public BackendException(String code,
                            String message,
                            String title,
                            String description,
                            Integer httpCode,
                            NetworkDataMetrics networkDataMetrics) {
        // The message is kept in this class's own field and returned by `message()`. It is not
        // handed to the `RuntimeException` constructor.
        this.code = code;
        this.message = message;
        this.httpCode = httpCode;
        this.networkDataMetrics = networkDataMetrics;
        this.title = title;
        this.description = description;
    }

    public String code() {
        return code;
    }

    public String title() {
        return title;
    }

    public String description() {
        return description;
    }

    public String message() {
        return message;
    }

    /**
     * A boxed Integer, so null means no HTTP status was supplied.
     */
    public Integer httpCode() {
        return httpCode;
    }

    public Map<String, String> networkDataMetrics() {
        // Calls `metricsDataMap()` on the metrics object passed to the constructor, so that object
        // must be non-null.
        return networkDataMetrics.metricsDataMap();
    }
}
