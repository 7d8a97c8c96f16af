package com.syvetix.nk.nikkeconfiguration;

public final class R {
    private R() {}

    public static final class drawable {

        public static final int notification_icon = 0x7f0800cb;

        private drawable() {}
    }

    public static final class color {

        public static final int notification_color = 0x7f06009a;

        private color() {}
    }
}
