package com.lanvetra.service.android.local;

public class ServiceConstants {
    public static class Responses {
        public static class REQUEST {
            protected REQUEST() {
            }

            protected static final int ON_SUCCESS = 211;
            protected static final int ON_FAILURE = 212;
        }

        public static class NFC {
            protected NFC() {
            }

            protected static final int ON_COMPLETE = 221;
            protected static final int ON_ERROR = 222;
            protected static final int ON_TIMEOUT = 223;
        }

        public static class ACTION {
            protected ACTION() {
            }

            protected static final int ON_CALLED = 231;
        }

        public static class INIT {
            protected INIT() {
            }

            protected static final int ON_FAILED = 242;
            protected static final int ON_SUCCESS = 241;
            protected static final int ON_PRE_INIT = 243;
        }
    }
}
