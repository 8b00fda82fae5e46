// Stand-in for the RoamReader unified API's RoamReaderUnifiedAPI (device SDK, not served): only the member this project's files use.
package com.valnetia.roamreaderunifiedapi;

public class RoamReaderUnifiedAPI {
    public static boolean postResponseOnUIThread() {
        return true;
    }
}
