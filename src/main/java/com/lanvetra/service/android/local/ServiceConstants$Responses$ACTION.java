package com.lanvetra.service.android.local;

public class ServiceConstants$Responses$ACTION {
    protected ServiceConstants$Responses$ACTION() {
    }

    protected static final int ON_CALLED = 231;
}
