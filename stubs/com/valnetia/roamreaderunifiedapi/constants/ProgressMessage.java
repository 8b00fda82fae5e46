// Stand-in for the RoamReader unified API's ProgressMessage enum (device SDK, not served): a type this project's files name in a signature.
package com.valnetia.roamreaderunifiedapi.constants;

public enum ProgressMessage {
}
