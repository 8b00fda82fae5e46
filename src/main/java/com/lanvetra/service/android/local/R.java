package com.lanvetra.service.android.local;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_logo_common = 0x7f0800c2;

        private drawable() {
        }
    }

    public static final class string {
        public static final int permission_use_service = 0x7f1000ab;

        private string() {
        }
    }
}
