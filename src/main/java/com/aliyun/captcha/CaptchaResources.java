/*
 * Holds the integer resource ids the captcha dialog uses for its layout, views, color and dialog
 * theme. They are grouped in nested holders whose private constructors prevent instantiation.
 */
package com.aliyun.captcha;

public final class CaptchaResources {
    private CaptchaResources() {
    }

    public static final class id {
        /**
         * constraintLayout is the root that takes background taps for cancelling, and web_view
         * hosts the captcha page.
         */
        public static int constraintLayout = 2131296448;
        public static int web_view = 2131297162;

        private id() {
        }
    }

    public static final class layout {
        public static int captcha_layout = 2131492902;

        private layout() {
        }
    }

    public static final class color {
        public static int black_66 = 2131099697;

        private color() {
        }
    }

    public static final class style {
        public static int full_Screen_dialog = 2131952769;

        private style() {
        }
    }
}
