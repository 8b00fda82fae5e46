package com.lanvetra.service.android.local;

public class ServiceConstants$Responses$REQUEST {
    protected ServiceConstants$Responses$REQUEST() {
    }

    protected static final int ON_SUCCESS = 211;
    protected static final int ON_FAILURE = 212;
}
