package com.zaldetra.icodeapp;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int blue=0x7f070001;
        public static final int etcolor=0x7f070003;
        public static final int heading=0x7f070002;
        public static final int red=0x7f070000;
        public static final int white=0x7f070004;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int progress_margin=0x7f050002;
    }
    public static final class drawable {
        public static final int backbtn=0x7f020000;
        public static final int blue_back_button=0x7f020001;
        public static final int button_bg=0x7f020002;
        public static final int closebtn=0x7f020003;
        public static final int entercodemanuallybtn=0x7f020004;
        public static final int field_bg=0x7f020005;
        public static final int getreport=0x7f020006;
        public static final int homebg=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int joint_logo=0x7f020009;
        public static final int logo=0x7f02000a;
        public static final int logo_wide=0x7f02000b;
        public static final int mainbg=0x7f02000c;
        public static final int middlebox=0x7f02000d;
        public static final int middlebox1=0x7f02000e;
        public static final int nextbtn=0x7f02000f;
        public static final int setting_bt=0x7f020010;
        public static final int submitbtn=0x7f020011;
        public static final int takepicturebtn=0x7f020012;
        public static final int topbar2=0x7f020013;
        public static final int useanextpicturebtn=0x7f020014;
    }
    public static final class id {
        public static final int back_btn=0x7f0a0001;
        public static final int collection_date=0x7f0a003c;
        public static final int collection_date_btn=0x7f0a0009;
        public static final int collection_date_et=0x7f0a0008;
        public static final int copyright_notice=0x7f0a0011;
        public static final int dob_btn=0x7f0a001e;
        public static final int email_four=0x7f0a0037;
        public static final int email_one=0x7f0a0031;
        public static final int email_three=0x7f0a0035;
        public static final int email_two=0x7f0a0033;
        public static final int getreport=0x7f0a000f;
        public static final int icode_et=0x7f0a0012;
        public static final int icode_manually=0x7f0a000c;
        public static final int icode_screen_close=0x7f0a000d;
        public static final int icode_submit=0x7f0a0015;
        public static final int icode_validation_progress=0x7f0a0013;
        public static final int imageView1=0x7f0a0000;
        public static final int info_btn=0x7f0a0005;
        public static final int info_submit=0x7f0a002f;
        public static final int logo=0x7f0a000e;
        public static final int name_four=0x7f0a0036;
        public static final int name_one=0x7f0a0030;
        public static final int name_three=0x7f0a0034;
        public static final int name_two=0x7f0a0032;
        public static final int next=0x7f0a0006;
        public static final int notice=0x7f0a0010;
        public static final int patient_address=0x7f0a0018;
        public static final int patient_dob=0x7f0a001d;
        public static final int patient_fields=0x7f0a0016;
        public static final int patient_gender=0x7f0a001a;
        public static final int patient_gender_female=0x7f0a001c;
        public static final int patient_gender_male=0x7f0a001b;
        public static final int patient_id=0x7f0a0017;
        public static final int patient_name=0x7f0a0002;
        public static final int patient_phone=0x7f0a0019;
        public static final int patient_therapy_from=0x7f0a001f;
        public static final int physician_city=0x7f0a002c;
        public static final int physician_email=0x7f0a002e;
        public static final int physician_fields=0x7f0a0027;
        public static final int physician_name=0x7f0a0028;
        public static final int physician_organization=0x7f0a0029;
        public static final int physician_phone=0x7f0a002d;
        public static final int physician_street1=0x7f0a002a;
        public static final int physician_street2=0x7f0a002b;
        public static final int progressBar1=0x7f0a0014;
        public static final int provider_city=0x7f0a0025;
        public static final int provider_fields=0x7f0a0021;
        public static final int provider_organization=0x7f0a0022;
        public static final int provider_phone=0x7f0a0026;
        public static final int provider_street1=0x7f0a0023;
        public static final int provider_street2=0x7f0a0024;
        public static final int relative_bar=0x7f0a0039;
        public static final int save_btn=0x7f0a0038;
        public static final int send_email=0x7f0a003b;
        public static final int serial_number=0x7f0a0003;
        public static final int setting_btn=0x7f0a0004;
        public static final int take_picture=0x7f0a000a;
        public static final int textView1=0x7f0a0007;
        public static final int therapy_from_btn=0x7f0a0020;
        public static final int use_exist_picture=0x7f0a000b;
        public static final int view_report=0x7f0a003a;
    }
    public static final class layout {
        public static final int device_detail=0x7f030000;
        public static final int icode_screen=0x7f030001;
        public static final int main_screen=0x7f030002;
        public static final int manually_icode_screen=0x7f030003;
        public static final int patient_info=0x7f030004;
        public static final int save_user_details=0x7f030005;
        public static final int show_report=0x7f030006;
        public static final int splash1=0x7f030007;
        public static final int splash_drawable_anim=0x7f030008;
    }
    public static final class menu {
        public static final int splash=0x7f090000;
    }
    public static final class raw {
        public static final int sound=0x7f040000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int close=0x7f06000e;
        public static final int copyright_notice=0x7f060013;
        public static final int device_detail_bottom=0x7f060005;
        public static final int device_detail_title=0x7f060004;
        public static final int enter_icode=0x7f06000f;
        public static final int enter_patient_name=0x7f060010;
        public static final int enter_serial_number=0x7f060011;
        public static final int enter_user_details=0x7f06000d;
        public static final int hello_world=0x7f060002;
        public static final int icode_msg=0x7f06000b;
        public static final int icode_ocr_error=0x7f060017;
        public static final int icode_screen_title=0x7f06000c;
        public static final int manual_icode_invalid=0x7f060015;
        public static final int manual_icode_network_error=0x7f060016;
        public static final int name_msg=0x7f060006;
        public static final int notice=0x7f060003;
        public static final int select_method_instruction=0x7f060008;
        public static final int serial_number_msg=0x7f060007;
        public static final int submit=0x7f060012;
        public static final int take_picture_msg=0x7f060009;
        public static final int use_exist_picture=0x7f06000a;
        public static final int validation_msg=0x7f060014;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int Theme_Transparent=0x7f080002;
        public static final int copyright_notice=0x7f080005;
        public static final int edit_text_heading=0x7f080003;
        public static final int headling=0x7f080004;
    }
}
