package com.caltarex.gallery;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7f0f001e;

        private string() {}
    }

    public static final class style {
        public static int Theme_CaltarexGallery = 0x7f100133;

        private style() {}
    }

    public static final class color {
        public static int pink_40 = 0x7f06004c;
        public static int pink_80 = 0x7f06004d;
        public static int purple_40 = 0x7f060056;
        public static int purple_80 = 0x7f060057;
        public static int purple_grey_40 = 0x7f060058;
        public static int purple_grey_80 = 0x7f060059;

        private color() {}
    }
}
