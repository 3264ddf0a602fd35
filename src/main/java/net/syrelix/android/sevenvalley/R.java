package net.syrelix.android.sevenvalley;

public final class R {

    public static final class menu {
        public static final int main = 2131165184;
        public static final int popup = 2131165185;
        public static final int splash = 2131165186;
    }

    public static final class attr {
    }

    public static final class string {
        public static final int action_settings = 2131034114;
        public static final int app_name = 2131034113;
        public static final int gcm_registrar_code = 2131034115;
        public static final int hello = 2131034112;
        public static final int title_activity_popup = 2131034116;
    }

    public static final class layout {
        public static final int main = 2130903040;
        public static final int popup = 2130903041;
        public static final int splash = 2130903042;
    }

    public static final class id {
        public static final int action_settings = 2131230721;
        public static final int webView1 = 2131230720;
    }

    public static final class drawable {
        public static final int ic_dialog = 2130837504;
        public static final int ic_launcher = 2130837505;
        public static final int intro = 2130837506;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
    }

    public static final class style {
        public static final int Theme_Transparent = 2131099648;
    }
}
