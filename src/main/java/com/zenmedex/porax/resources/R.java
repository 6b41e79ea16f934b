package com.zenmedex.porax.resources;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_launcher = 0x7f070135;

        private drawable() {}
    }

    public static final class integer {
        public static final int mosdk_morlia_port = 0x7f090011;

        private integer() {}
    }

    public static final class string {
        public static final int facebook_app_id = 0x7f0f00a4;
        public static final int fb_login_protocol_scheme = 0x7f0f00a5;
        public static final int mosdk_default_locale = 0x7f0f015e;
        public static final int mosdk_login_host = 0x7f0f0164;
        public static final int mosdk_login_port = 0x7f0f0165;
        public static final int mosdk_morlia_host = 0x7f0f0168;

        private string() {}
    }

    public static final class style {
        public static final int BaseUnityTheme = 0x7f1000e4;
        public static final int UnityThemeSelector = 0x7f100246;
        public static final int UnityThemeSelector_Translucent = 0x7f100247;

        private style() {}
    }
}
