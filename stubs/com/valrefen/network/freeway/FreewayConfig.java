/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the gateway settings.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway;

import java.net.URL;

public class FreewayConfig {
    public final String storeID;
    public final String terminalID;
    /** kept out of logs: no getter */
    private final String esKey;
    public final URL freewayServiceUrl;
    public final String clientAppUser;
    public final String clientSellingSystem;
    public final String clientSellingSystemVersion;
    public final String clientAppVersion;
    public final String clientAppName;
    public final String environment;
    public final String language;

    private FreewayConfig(Builder b) {
        storeID = b.storeID;
        terminalID = b.terminalID;
        esKey = b.esKey;
        freewayServiceUrl = b.freewayServiceUrl;
        clientAppUser = b.clientAppUser;
        clientSellingSystem = b.clientSellingSystem;
        clientSellingSystemVersion = b.clientSellingSystemVersion;
        clientAppVersion = b.clientAppVersion;
        clientAppName = b.clientAppName;
        environment = b.environment;
        language = b.language;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String storeID, terminalID, esKey, clientAppUser, clientSellingSystem, clientSellingSystemVersion,
                clientAppVersion, clientAppName, environment, language;
        private URL freewayServiceUrl;

        public Builder storeID(String v) { storeID = v; return this; }
        public Builder terminalID(String v) { terminalID = v; return this; }
        public Builder esKey(String v) { esKey = v; return this; }
        public Builder freewayServiceUrl(URL v) { freewayServiceUrl = v; return this; }
        public Builder clientAppUser(String v) { clientAppUser = v; return this; }
        public Builder clientSellingSystem(String v) { clientSellingSystem = v; return this; }
        public Builder clientSellingSystemVersion(String v) { clientSellingSystemVersion = v; return this; }
        public Builder clientAppVersion(String v) { clientAppVersion = v; return this; }
        public Builder clientAppName(String v) { clientAppName = v; return this; }
        public Builder environment(String v) { environment = v; return this; }
        public Builder language(String v) { language = v; return this; }

        public FreewayConfig build() {
            return new FreewayConfig(this);
        }
    }
}
