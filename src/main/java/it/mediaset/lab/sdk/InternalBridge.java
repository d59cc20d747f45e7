/*
 * Pairs the one OkHttpClient and the one context updater that RTILabSDK builds, and gives each kit
 * both through getters. Nothing in it changes after construction.
 */
package it.mediaset.lab.sdk;

import okhttp3.OkHttpClient;

/**
 * The core services the SDK hands to each kit.
 */
public final class InternalBridge {

    private final OkHttpClient baseOkHttpClient;
    private final RTILabContextUpdater contextUpdater;

    InternalBridge(OkHttpClient baseOkHttpClient, RTILabContextUpdater contextUpdater) {
        this.baseOkHttpClient = baseOkHttpClient;
        this.contextUpdater = contextUpdater;
    }

    /**
     * Shared client; kits derive their own with newBuilder() to change timeouts.
     */
    public OkHttpClient getBaseOkHttpClient() {
        return baseOkHttpClient;
    }

    public RTILabContextUpdater getContextUpdater() {
        return contextUpdater;
    }
}
