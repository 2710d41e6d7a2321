package com.bradabex.codebase;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int HeaderBar=0x7f090002;
        public static final int HeaderButton=0x7f090003;
        public static final int HeaderDetailText=0x7f090004;
        public static final int HeaderTitle=0x7f090005;
        public static final int ListView=0x7f090006;
        public static final int ListViewIndicator=0x7f090007;
        public static final int ProgramDetailInfoLabel=0x7f090008;
        public static final int SearchButton=0x7f090009;
    }

    public static final class string {
        public static final int action_settings=0x7f080000;
        public static final int app_name=0x7f080001;
        public static final int feedback_screen=0x7f080002;
        public static final int hello_world=0x7f080004;
        public static final int mediaplayer_screen=0x7f080005;
    }
    
    public static final class menu {
        public static final int main=0x7f0a0000;
    }

    public static final class layout {
        public static final int action_button_view_left=0x7f030000;
        public static final int action_button_view_right=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int bookmarks_view=0x7f030003;
        public static final int carousel=0x7f030004;
        public static final int codebase_activity=0x7f030005;
        public static final int downloads_view=0x7f030006;
        public static final int embeddedpage_view=0x7f030007;
        public static final int feed_view=0x7f030008;
        public static final int feedheader_blank=0x7f030009;
        public static final int feedheader_detail_left=0x7f03000a;
        public static final int feedheader_detail_right=0x7f03000b;
        public static final int header_image=0x7f03000c;
        public static final int header_mainnavtitle=0x7f03000d;
        public static final int header_notitle=0x7f03000e;
        public static final int header_title=0x7f03000f;
        public static final int inlinewebview_view=0x7f030010;
        public static final int list_centeredtext_left=0x7f030012;
        public static final int list_centeredtext_right=0x7f030013;
        public static final int list_section_left=0x7f030019;
        public static final int list_section_right=0x7f03001a;
        public static final int list_twocolsublabels_left=0x7f03001b;
        public static final int list_twocolsublabels_right=0x7f03001c;
        public static final int list_withicon_left=0x7f03001d;
        public static final int list_withicon_right=0x7f03001e;
        public static final int list_withouticon_left=0x7f03001f;
        public static final int list_withouticon_right=0x7f030020;
        public static final int list_withouticonsublabel_left=0x7f030021;
        public static final int list_withouticonsublabel_right=0x7f030022;
        public static final int media_controller=0x7f030023;
        public static final int media_player=0x7f030024;
        public static final int programdetail_view_left=0x7f030025;
        public static final int programdetail_view_right=0x7f030026;
        public static final int search_view=0x7f030027;
        public static final int settings_view=0x7f030028;
        public static final int tab_indicator=0x7f030029;
        public static final int tabs_fragment=0x7f03002a;
    }

    public static final class id {
        public static final int actionButtonIcon=0x7f0b0001;
        public static final int actionButtonLabel=0x7f0b0002;
        public static final int actionButtonPerc=0x7f0b0003;
        public static final int actionButtonProgress=0x7f0b0004;
        public static final int actionView=0x7f0b002e;
        public static final int action_settings=0x7f0b003c;
        public static final int carouselContent=0x7f0b0009;
        public static final int carousel_left=0x7f0b000a;
        public static final int carousel_right=0x7f0b000b;
        public static final int container=0x7f0b0006;
        public static final int editText=0x7f0b0030;
        public static final int feedHeader=0x7f0b000d;
        public static final int feedLoading=0x7f0b000e;
        public static final int feedheader_blank=0x7f0b000f;
        public static final int ffwd=0x7f0b0022;
        public static final int headerTitle=0x7f0b0015;
        public static final int headerView=0x7f0b0007;
        public static final int imageButton=0x7f0b0000;
        public static final int imageView=0x7f0b0010;
        public static final int imageView2=0x7f0b0012;
        public static final int indicator=0x7f0b0018;
        public static final int infoView=0x7f0b002a;
        public static final int label=0x7f0b001a;
        public static final int labelDescription=0x7f0b002c;
        public static final int labelScripture=0x7f0b002b;
        public static final int leftButton=0x7f0b0013;
        public static final int listView=0x7f0b0008;
        public static final int mediacontroller_progress=0x7f0b0025;
        public static final int navigation_left=0x7f0b003a;
        public static final int navigation_right=0x7f0b003b;
        public static final int next=0x7f0b0023;
        public static final int pause=0x7f0b0021;
        public static final int prev=0x7f0b001f;
        public static final int progressBar=0x7f0b001b;
        public static final int readMore=0x7f0b002d;
        public static final int realtabcontent=0x7f0b0037;
        public static final int rew=0x7f0b0020;
        public static final int rightButton=0x7f0b0014;
        public static final int scrollView=0x7f0b0029;
        public static final int searchButton=0x7f0b0031;
        public static final int searchHeader=0x7f0b002f;
        public static final int selectLanguage=0x7f0b0032;
        public static final int sublabel=0x7f0b001d;
        public static final int tabIconImage=0x7f0b0035;
        public static final int tabIconText=0x7f0b0034;
        public static final int tabLabel=0x7f0b0036;
        public static final int tabs_fragment=0x7f0b0005;
        public static final int tabscroll=0x7f0b0039;
        public static final int tabscrollcontainer=0x7f0b0038;
        public static final int textView=0x7f0b0011;
        public static final int textView2=0x7f0b0033;
        public static final int time=0x7f0b0026;
        public static final int time_current=0x7f0b0024;
        public static final int videoSurface=0x7f0b0028;
        public static final int videoSurfaceContainer=0x7f0b0027;
        public static final int webView=0x7f0b000c;
    }

    public static final class drawable {
        public static final int action_button=0x7f020000;
        public static final int filteractive=0x7f020002;
        public static final int filterinactive=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int navbackbuttonback=0x7f020007;
        public static final int navbacknotitle=0x7f020008;
        public static final int navbuttonback=0x7f020009;
        public static final int navicon_globe=0x7f02000a;
        public static final int navicon_star=0x7f02000b;
        public static final int navicon_starempty=0x7f02000c;
        public static final int navlogo=0x7f02000d;
        public static final int placeholder=0x7f02000e;
        public static final int searchback=0x7f020010;
        public static final int settings_back=0x7f020011;
        public static final int settings_logo=0x7f020012;
        public static final int settingslogo=0x7f020013;
    }

    public static final class dimen {
        public static final int action_button_margin=0x7f060000;
        public static final int activity_horizontal_margin=0x7f060001;
        public static final int activity_vertical_margin=0x7f060002;
        public static final int carousel_height=0x7f060003;
        public static final int feed_header_detail_height=0x7f060004;
        public static final int feed_header_detail_image_size=0x7f060005;
        public static final int header_button_height=0x7f060006;
        public static final int header_height=0x7f060007;
        public static final int header_max_height=0x7f060008;
        public static final int programdetail_info_min_height=0x7f060009;
        public static final int settings_list_height=0x7f06000a;
        public static final int twolcolsublabelwidth=0x7f06000b;
    }

    public static final class color {
        public static final int listSelection=0x7f050000;
    }
}
