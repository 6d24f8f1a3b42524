package com.belvotix;

public final class R {
    public static final class drawable {
        public static final int ic_notify = 2130837528;
    }

    public static final class mipmap {
        public static final int app_icon = 2130903040;
    }

    public static final class string {
        public static final int app_name = 2130968601;
    }
}
