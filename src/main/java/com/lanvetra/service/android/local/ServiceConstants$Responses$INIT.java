package com.lanvetra.service.android.local;

public class ServiceConstants$Responses$INIT {
    protected ServiceConstants$Responses$INIT() {
    }

    protected static final int ON_FAILED = 242;
    protected static final int ON_SUCCESS = 241;
    protected static final int ON_PRE_INIT = 243;
}
