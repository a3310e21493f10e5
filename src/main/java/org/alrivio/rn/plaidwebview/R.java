package org.alrivio.rn.plaidwebview;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}
        public static int webview = 2131492997;
    }

    public static final class id {
        private id() {}
        public static int webview = 2131296847;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131820575;
    }

    public static final class style {
        private style() {}
        public static int PlaidWebView_Animation = 2131886406;
        public static int PlaidWebView_Fullscreen = 2131886407;
        public static int PlaidWebView_Theme = 2131886408;
    }

}
