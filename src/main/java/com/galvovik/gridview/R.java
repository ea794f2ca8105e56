package com.galvovik.gridview;

public final class R {
    public static final class dimen {
        public static final int loading_view_margin_layout=0x7f090001;
        public static final int loading_view_margin_right=0x7f090002;
        public static final int loading_view_progress_size=0x7f090000;
    }
    public static final class id {
        public static final int video_item_image=0x7f07005a;
        public static final int video_item_label=0x7f07005b;
    }
    public static final class layout {
        public static final int loading_view=0x7f030023;
    }
    public static final class string {
        public static final int loading=0x7f060020;
    }
}
