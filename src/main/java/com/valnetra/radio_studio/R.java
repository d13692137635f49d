package com.valnetra.radio_studio;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher_background=0x7F08006D;
        public static final int ic_launcher_foreground=0x7F08006E;
        public static final int listgrad=0x7F080073;
        public static final int pause=0x7F080091;
        public static final int play=0x7F080092;
        public static final int top_logo=0x7F080096;
        public static final int wait=0x7F080097;
    }

    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher=0x7F0D0000;
        public static final int ic_launcher_foreground=0x7F0D0001;
        public static final int ic_launcher_round=0x7F0D0002;
    }

    public static final class style {
        private style() {}
        public static final int AppTheme=0x7F100008;
        public static final int AppTheme_AppBarOverlay=0x7F100009;
        public static final int AppTheme_NoActionBar=0x7F10000A;
        public static final int AppTheme_PopupOverlay=0x7F10000B;
    }

    public static final class color {
        private color() {}
        public static final int colorPrimary=0x7F06002F;
        public static final int colorPrimaryDark=0x7F060030;
        public static final int colorAccent=0x7F06002E;
    }

    public static final class layout {
        private layout() {}
        public static final int activity_listview=0x7F0C001C;
        public static final int activity_main=0x7F0C001D;
        public static final int contacts=0x7F0C001E;
        public static final int fragment_blank1=0x7F0C002F;
        public static final int fragment_blank2=0x7F0C0030;
        public static final int fragment_blank3=0x7F0C0031;
        public static final int fragment_main=0x7F0C0032;
        public static final int info=0x7F0C0033;
    }

    public static final class string {
        private string() {}
        public static final int Cont1=0x7F0F0000;
        public static final int Cont2=0x7F0F0001;
        public static final int Cont2err=0x7F0F0002;
        public static final int Cont3=0x7F0F0003;
        public static final int Cont3err=0x7F0F0004;
        public static final int Cont4=0x7F0F0005;
        public static final int Cont4err=0x7F0F0006;
        public static final int Cont5=0x7F0F0007;
        public static final int app_name=0x7F0F0023;
        public static final int connecting=0x7F0F002B;
        public static final int cont_html=0x7F0F002C;
        public static final int contactsurl=0x7F0F002D;
        public static final int hello_blank_fragment=0x7F0F0032;
        public static final int infourl=0x7F0F0035;
        public static final int main_banner=0x7F0F0037;
        public static final int playing=0x7F0F0062;
        public static final int playlisturl=0x7F0F0063;
        public static final int slider_descr=0x7F0F0065;
        public static final int some_error=0x7F0F0066;
        public static final int stopping=0x7F0F0068;
        public static final int tab_text_1=0x7F0F0069;
        public static final int tab_text_2=0x7F0F006A;
        public static final int tab_text_3=0x7F0F006B;
        public static final int tab_text_4=0x7F0F006C;
        public static final int tab_text_5=0x7F0F006D;
    }

    public static final class id {
        private id() {}
        public static final int SpinnerFeedbackType=0x7F09000F;
        public static final int ButtonSend=0x7F090003;
        public static final int EditTextEmail=0x7F090005;
        public static final int EditTextName=0x7F090006;
        public static final int TextViewTitle=0x7F090012;
        public static final int btnPlay=0x7F09005D;
        public static final int constraintLayout=0x7F090074;
        public static final int cont_show=0x7F090075;
        public static final int fab=0x7F0900A2;
        public static final int feedbackField=0x7F0900A4;
        public static final int label=0x7F0900C7;
        public static final int logo1=0x7F0900D1;
        public static final int play_show=0x7F09010B;
        public static final int section_label=0x7F09012D;
        public static final int slider1=0x7F090137;
        public static final int tabs=0x7F090152;
        public static final int textView=0x7F090165;
        public static final int title=0x7F09016F;
        public static final int view_pager=0x7F090184;
    }

    public static final class array {
        private array() {}
        public static final int sendto=0x7F030000;
    }

    public static final class dimen {
        private dimen() {}
        public static final int activity_horizontal_margin=0x7F07004F;
        public static final int activity_vertical_margin=0x7F070050;
        public static final int appbar_padding=0x7F070051;
        public static final int appbar_padding_top=0x7F070052;
        public static final int fab_margin=0x7F07008F;
    }
}
