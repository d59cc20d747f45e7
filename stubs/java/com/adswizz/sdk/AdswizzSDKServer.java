// Stand-in for the AdsWizz SDK's ad server address (com.adswizz.sdk.AdswizzSDKServer): plain, it only
// keeps the protocol and host.
package com.adswizz.sdk;

public class AdswizzSDKServer {
    public enum ServerProtocol { HTTPS }

    private final ServerProtocol protocol;
    private final String host;

    private AdswizzSDKServer(ServerProtocol protocol, String host) {
        this.protocol = protocol;
        this.host = host;
    }

    public static AdswizzSDKServer createAdswizzServer(ServerProtocol protocol, String host) {
        return new AdswizzSDKServer(protocol, host);
    }
}
