/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the authorisation part of a gateway reply.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway.models;

public class AuthorizationData {
    private final String authorizationCode;

    public AuthorizationData(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String authorizationCode() {
        return authorizationCode;
    }
}
