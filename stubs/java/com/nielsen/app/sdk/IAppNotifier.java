// Stand-in for the Nielsen App SDK's event listener type; the SDK is not on Maven Central.
package com.nielsen.app.sdk;

public interface IAppNotifier {
}
