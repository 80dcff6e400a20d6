package com.belnonex.pfu.camerascanner;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    private R() {}

    public static final class color {
        public static final int cropOverlay=0x7f060044;
        public static final int transparent=0x7f0600cb;

        private color() {}
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f07004b;
        public static final int activity_vertical_margin=0x7f07004c;

        private dimen() {}
    }
    public static final class id {
        public static final int buttonViewer=0x7f090043;
        public static final int imageView=0x7f0901eb;

        private id() {}
    }
    public static final class layout {
        public static final int activity_result=0x7f0c0025;

        private layout() {}
    }
    public static final class string {
        public static final int environment_setting_sendlog_OS_version=0x7f0e00e9;
        public static final int environment_setting_sendlog_app_version=0x7f0e00ea;
        public static final int environment_setting_sendlog_brand=0x7f0e00eb;
        public static final int environment_setting_sendlog_model=0x7f0e00ec;
        public static final int logtype=0x7f0e0178;

        private string() {}
    }
    public static final class style {
        public static final int CustomAlertDialogStyle=0x7f0f00ca;
        public static final int MyTheme=0x7f0f00cc;

        private style() {}
    }
}
