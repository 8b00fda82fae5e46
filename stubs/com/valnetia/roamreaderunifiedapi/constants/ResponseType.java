// Stand-in for the RoamReader unified API's ResponseType enum (device SDK, not served): only the members this project's files use.
package com.valnetia.roamreaderunifiedapi.constants;

public enum ResponseType {
    CONTACT_AMOUNT_DOL, CONTACT_ONLINE_DOL, CONTACT_RESPONSE_DOL,
    CONTACTLESS_ONLINE_DOL, CONTACTLESS_RESPONSE_DOL
}
