package it.mediaset.lab.sdk.internal;

/**
 * Source of the device advertising id.
 */
public interface IAdvertisingIdClientInfo {

    /**
     * @return the advertising id, or null when it is not available
     */
    String getId() throws Exception;
}
