package com.eldero.everlegion;

public final class R {
    private R() {}

    public static final class id {
        public static int unitySurfaceView = 2131231073;

        private id() {}
    }
    public static final class mipmap {
        public static int app_icon = 2131558400;

        public static int app_icon_round = 2131558401;

        public static int ic_launcher_background = 2131558407;

        public static int ic_launcher_foreground = 2131558408;

        private mipmap() {}
    }
    public static final class string {
        public static int app_name = 2131689504;

        public static int game_view_content_description = 2131689623;

        private string() {}
    }
    public static final class style {
        public static int BaseUnityTheme = 2131755170;

        public static int UnityThemeSelector = 2131755296;

        public static int UnityThemeSelector_Translucent = 2131755297;

        private style() {}
    }
}
