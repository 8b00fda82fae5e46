package com.lanvetra.service.android.local;

public class ServiceConstants$Responses$NFC {
    protected ServiceConstants$Responses$NFC() {
    }

    protected static final int ON_COMPLETE = 221;
    protected static final int ON_ERROR = 222;
    protected static final int ON_TIMEOUT = 223;
}
