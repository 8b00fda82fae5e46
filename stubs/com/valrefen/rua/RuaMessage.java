// Stand-in for the ValreFen card reader SDK's RuaMessage (device SDK, not served): one answer of the reader.
package com.valrefen.rua;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;
import com.valrefen.poilib.PoiDeviceProgressMessage;
import com.valrefen.poilib.PoiLibFailureException;
import com.valrefen.rua.flow.RuaAbstractState;

import java.util.Map;

public class RuaMessage {
    private final Command command;
    private final ResponseType responseType;
    private final ErrorCode errorCode;
    private final Map<Parameter, Object> data;
    private final PoiDeviceProgressMessage poiDeviceProgressMessage;
    private final boolean deviceRemoved;

    public RuaMessage(Command command, ResponseType responseType, ErrorCode errorCode, Map<Parameter, Object> data,
                      PoiDeviceProgressMessage poiDeviceProgressMessage, boolean deviceRemoved) {
        this.command = command;
        this.responseType = responseType;
        this.errorCode = errorCode;
        this.data = data;
        this.poiDeviceProgressMessage = poiDeviceProgressMessage;
        this.deviceRemoved = deviceRemoved;
    }

    public Command command() {
        return command;
    }

    public ResponseType responseType() {
        return responseType;
    }

    public ErrorCode errorCode() {
        return errorCode;
    }

    public Map<Parameter, Object> getData() {
        return data;
    }

    public PoiDeviceProgressMessage getPoiDeviceProgressMessage() {
        return poiDeviceProgressMessage;
    }

    public boolean isError() {
        return errorCode != null;
    }

    public boolean isDeviceRemovedResponse() {
        return deviceRemoved;
    }

    public boolean isCardRemovedResponse() {
        return errorCode == ErrorCode.CardRemoved;
    }

    public boolean isTimeoutExpired() {
        return errorCode == ErrorCode.TimeoutExpired;
    }

    public void throwExceptionIfError(RuaContext context, RuaAbstractState state) {
        if (isError()) {
            throw new PoiLibFailureException("Reader error " + errorCode + " on " + command);
        }
    }
}
