// Stand-in for the RoamReader unified API's CommandCallback (device SDK, not served): only the members this project's files use.
package com.valnetia.roamreaderunifiedapi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

public interface CommandCallback {
    void onCommandSent(Command command, String message);

    void onSuccess(Command command, byte[] response);

    void onError(Command command, ErrorCode errorCode, String message, byte[] extData);

    void onCommandTimeout(Command command, String message);

    void onProgress(Command command, ProgressMessage progressMessage, String message);

    void onSuspended(Command command);
}
