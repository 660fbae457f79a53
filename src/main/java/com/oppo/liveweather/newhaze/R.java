package com.oppo.liveweather.newhaze;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int hazebig1=0x7f020000;
        public static final int hazebig2=0x7f020001;
        public static final int hazebig3=0x7f020002;
        public static final int hazebig4=0x7f020003;
        public static final int hazedown=0x7f020004;
        public static final int hazesmall3=0x7f020005;
        public static final int hazesmall4=0x7f020006;
        public static final int hazesmall5=0x7f020007;
        public static final int hazesmall6=0x7f020008;
        public static final int hazesmall7=0x7f020009;
        public static final int hazesmall8=0x7f02000a;
        public static final int hazeup=0x7f02000b;
        public static final int ic_launcher=0x7f02000c;
        public static final int preview_liveweather_haze=0x7f02000d;
    }
    public static final class layout {
        public static final int hazelayout=0x7f030000;
    }
    public static final class raw {
        public static final int hazetone=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int liveweather_haze=0x7f060001;
        public static final int author=0x7f060002;
        public static final int package_name=0x7f060003;
        public static final int version=0x7f060004;
    }
    public static final class xml {
        public static final int weatherhaze=0x7f040000;
    }
}
