// Stand-in for the RoamReader unified API's DisplayControl (device SDK, not served): a type this project's files return.
package com.valnetia.roamreaderunifiedapi;

public interface DisplayControl {
}
