/*
 * Has no state or methods, and only this package can create one. RTILabSDK passes its single
 * instance to every kit.
 */
package it.mediaset.lab.sdk;

/**
 * Handed to every kit with the {@link InternalBridge}: the route for analytics hits that kits
 * raise about themselves. No kit of this SDK raises any.
 */
public final class AnalyticsBridge {

    AnalyticsBridge() {
    }
}
