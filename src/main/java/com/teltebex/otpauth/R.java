package com.teltebex.otpauth;

public final class R {
    private R() {}
    public static final class attr {
        private attr() {}
        public static final int arcHeight = 0x7f03003c;
        public static final int countdownTime = 0x7f03017b;
        public static final int load_failure_color = 0x7f03032a;
        public static final int load_success_color = 0x7f03032b;
        public static final int progressTextColor = 0x7f030407;
        public static final int progressTextSize = 0x7f030408;
        public static final int progress_color = 0x7f030409;
        public static final int progress_radius = 0x7f03040a;
        public static final int progress_width = 0x7f03040b;
        public static final int ringColor = 0x7f030423;
        public static final int ringWidth = 0x7f030424;
    }
    public static final class color {
        private color() {}
        public static final int black = 0x7f050021;
        public static final int diagKey = 0x7f050056;
        public static final int greyblack = 0x7f05005f;
        public static final int mainColor = 0x7f0502c0;
        public static final int menuBk = 0x7f050365;
        public static final int purple_200 = 0x7f0503a7;
        public static final int purple_500 = 0x7f0503a8;
        public static final int purple_700 = 0x7f0503a9;
        public static final int redText = 0x7f0503aa;
        public static final int ring = 0x7f0503ab;
        public static final int ringback = 0x7f0503ac;
        public static final int ringred = 0x7f0503ad;
        public static final int scan_back = 0x7f0503b0;
        public static final int secondColor = 0x7f0503b1;
        public static final int split = 0x7f0503b6;
        public static final int switch_thumb_normal = 0x7f0503bb;
        public static final int switch_track_normal = 0x7f0503be;
        public static final int switch_track_selected = 0x7f0503bf;
        public static final int teal_200 = 0x7f0503c0;
        public static final int teal_700 = 0x7f0503c1;
        public static final int text = 0x7f0503c2;
        public static final int textColor = 0x7f0503c3;
        public static final int toastOk = 0x7f0503c4;
        public static final int toastWarn = 0x7f0503c5;
        public static final int white = 0x7f0503c8;
    }
    public static final class dimen {
        private dimen() {}
        public static final int fab_margin = 0x7f060092;
    }
    public static final class drawable {
        private drawable() {}
        public static final int btn_background = 0x7f07007f;
        public static final int checkbox_background = 0x7f070088;
        public static final int checkbox_uncheck = 0x7f070089;
        public static final int circle_password = 0x7f07008a;
        public static final int circle_password_null = 0x7f07008b;
        public static final int export_round_border = 0x7f070091;
        public static final int export_round_border_active = 0x7f070092;
        public static final int ic_add = 0x7f070093;
        public static final int ic_arrow_left = 0x7f070095;
        public static final int ic_cancel = 0x7f07009c;
        public static final int ic_launcher_background = 0x7f0700a2;
        public static final int ic_launcher_foreground = 0x7f0700a3;
        public static final int ic_lock = 0x7f0700a4;
        public static final int ic_logo_width80 = 0x7f0700a5;
        public static final int ic_menu = 0x7f0700a9;
        public static final int ic_next = 0x7f0700af;
        public static final int ic_qrcoderectangle = 0x7f0700b0;
        public static final int ic_scan = 0x7f0700b1;
        public static final int ic_success_fill = 0x7f0700b3;
        public static final int ic_user_protect = 0x7f0700b4;
        public static final int ic_write = 0x7f0700b5;
        public static final int ic_wrong = 0x7f0700b6;
        public static final int log_left_circle_green = 0x7f0700b7;
        public static final int log_left_circle_grey = 0x7f0700b8;
        public static final int log_left_circle_red = 0x7f0700b9;
        public static final int log_left_circle_yellow = 0x7f0700ba;
        public static final int log_left_line = 0x7f0700bb;
        public static final int main_background = 0x7f0700c8;
        public static final int menu_border = 0x7f0700d3;
        public static final int nav_item_selector = 0x7f0700f9;
        public static final int rectangle_edit = 0x7f070108;
        public static final int right = 0x7f070109;
        public static final int round_token_border = 0x7f07010a;
        public static final int roundbtn_accept = 0x7f07010b;
        public static final int roundbtn_disable = 0x7f07010c;
        public static final int roundbtn_refuse = 0x7f07010d;
        public static final int scan = 0x7f07010e;
        public static final int shadow = 0x7f07010f;
        public static final int shape_corner = 0x7f070110;
        public static final int switch_ios_selector = 0x7f070111;
        public static final int switch_ios_track = 0x7f070112;
        public static final int warning = 0x7f070116;
    }
    public static final class id {
        private id() {}
        public static final int about_us = 0x7f08000e;
        public static final int account = 0x7f080032;
        public static final int accountName = 0x7f080033;
        public static final int addAccount = 0x7f08004b;
        public static final int addAccountBtn = 0x7f08004c;
        public static final int app_bar = 0x7f080058;
        public static final int app_lock = 0x7f080059;
        public static final int arcView = 0x7f08005b;
        public static final int barcode_scanner = 0x7f080066;
        public static final int btn_cancel = 0x7f080073;
        public static final int btn_menu = 0x7f080074;
        public static final int btn_scan = 0x7f080075;
        public static final int btn_sure = 0x7f080076;
        public static final int button = 0x7f080077;
        public static final int button0 = 0x7f080078;
        public static final int button1 = 0x7f080079;
        public static final int button2 = 0x7f08007a;
        public static final int button3 = 0x7f08007b;
        public static final int button4 = 0x7f08007c;
        public static final int button5 = 0x7f08007d;
        public static final int button6 = 0x7f08007e;
        public static final int button7 = 0x7f08007f;
        public static final int button8 = 0x7f080080;
        public static final int button9 = 0x7f080081;
        public static final int buttonAccept = 0x7f080082;
        public static final int buttonClear = 0x7f080083;
        public static final int buttonPre = 0x7f080085;
        public static final int buttonRefuse = 0x7f080086;
        public static final int change = 0x7f080093;
        public static final int changepass = 0x7f080094;
        public static final int checkBox = 0x7f080095;
        public static final int checkRemove = 0x7f080096;
        public static final int checkSave = 0x7f080097;
        public static final int close = 0x7f0800a0;
        public static final int code = 0x7f0800a2;
        public static final int company = 0x7f0800a4;
        public static final int copy = 0x7f0800ae;
        public static final int copyright = 0x7f0800af;
        public static final int countdown = 0x7f0800b1;
        public static final int delete = 0x7f0800bd;
        public static final int deviceInfo = 0x7f0800c5;
        public static final int deviceInfoHelper = 0x7f0800c6;
        public static final int drawer_layout = 0x7f0800d7;
        public static final int editKey = 0x7f0800de;
        public static final int editName = 0x7f0800df;
        public static final int exportBtn = 0x7f0800ed;
        public static final int export_account = 0x7f0800ee;
        public static final int finish = 0x7f0800f4;
        public static final int imageAgreementNext = 0x7f080118;
        public static final int imageLock = 0x7f080119;
        public static final int imageLogo = 0x7f08011a;
        public static final int imageNext = 0x7f08011b;
        public static final int imagePrivacy = 0x7f08011c;
        public static final int imagePrivacyNext = 0x7f08011d;
        public static final int imageView = 0x7f08011e;
        public static final int imageView2 = 0x7f08011f;
        public static final int imageView3 = 0x7f080120;
        public static final int image_close = 0x7f080121;
        public static final int input = 0x7f080126;
        public static final int inputPass = 0x7f080127;
        public static final int issuer = 0x7f08012a;
        public static final int iv_scan = 0x7f08012d;
        public static final int key = 0x7f080130;
        public static final int layout = 0x7f080132;
        public static final int layoutChangePass = 0x7f080133;
        public static final int line = 0x7f080137;
        public static final int lineLayout1 = 0x7f08013a;
        public static final int lineLayout2 = 0x7f08013b;
        public static final int linearLayout = 0x7f08013d;
        public static final int linearLayout2 = 0x7f08013e;
        public static final int linearLayoutAgreement = 0x7f08013f;
        public static final int linearLayoutPrivacy = 0x7f080140;
        public static final int linearLayoutToken = 0x7f080141;
        public static final int linearManual = 0x7f080142;
        public static final int linearScan = 0x7f080143;
        public static final int listViewToken = 0x7f080145;
        public static final int listView_list = 0x7f080146;
        public static final int lockSwitch = 0x7f080149;
        public static final int logDate = 0x7f08014a;
        public static final int log_content = 0x7f08014b;
        public static final int log_text = 0x7f08014c;
        public static final int log_time = 0x7f08014d;
        public static final int menu = 0x7f080169;
        public static final int nav_view = 0x7f08018d;
        public static final int next = 0x7f08019b;
        public static final int passdot1 = 0x7f0801c1;
        public static final int passdot2 = 0x7f0801c2;
        public static final int passdot3 = 0x7f0801c3;
        public static final int passdot4 = 0x7f0801c4;
        public static final int passdot5 = 0x7f0801c5;
        public static final int passdot6 = 0x7f0801c6;
        public static final int phoneModel = 0x7f0801cc;
        public static final int phoneModelContext = 0x7f0801cd;
        public static final int phoneModelLayout = 0x7f0801ce;
        public static final int pic_type = 0x7f0801cf;
        public static final int point = 0x7f0801d1;
        public static final int privatePrivacy = 0x7f0801d5;
        public static final int prompt_title = 0x7f0801d8;
        public static final int qrCode = 0x7f0801d9;
        public static final int removeDes = 0x7f0801dd;
        public static final int scan = 0x7f0801ec;
        public static final int selectAccountDes = 0x7f0801fd;
        public static final int self = 0x7f080201;
        public static final int send = 0x7f080202;
        public static final int sn = 0x7f08020f;
        public static final int snContext = 0x7f080210;
        public static final int system_log = 0x7f08022e;
        public static final int textContent = 0x7f08023f;
        public static final int textNoAccount = 0x7f080241;
        public static final int textRemove = 0x7f080242;
        public static final int textSave = 0x7f080243;
        public static final int textTitle = 0x7f080247;
        public static final int textView = 0x7f080249;
        public static final int textView2 = 0x7f08024a;
        public static final int textView3 = 0x7f08024b;
        public static final int textView4 = 0x7f08024c;
        public static final int textView6 = 0x7f08024d;
        public static final int title = 0x7f080258;
        public static final int title_help = 0x7f08025a;
        public static final int token_content = 0x7f08025d;
        public static final int toolbar = 0x7f08025e;
        public static final int unlock = 0x7f080271;
        public static final int updateDate = 0x7f080273;
        public static final int user = 0x7f080275;
        public static final int userAgreement = 0x7f080276;
        public static final int version = 0x7f080277;
        public static final int versionContext = 0x7f080278;
        public static final int versionLayout = 0x7f080279;
        public static final int viewAll = 0x7f08027c;
        public static final int viewDetailLog = 0x7f08027d;
        public static final int viewLog = 0x7f08027e;
        public static final int webCtl = 0x7f080288;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_about = 0x7f0b001c;
        public static final int activity_app_lock = 0x7f0b001d;
        public static final int activity_change_account = 0x7f0b001e;
        public static final int activity_drawer_main = 0x7f0b001f;
        public static final int activity_export_account_qrcode = 0x7f0b0020;
        public static final int activity_input_key = 0x7f0b0021;
        public static final int activity_log = 0x7f0b0022;
        public static final int activity_log_detail = 0x7f0b0023;
        public static final int activity_main = 0x7f0b0024;
        public static final int activity_privacy = 0x7f0b0025;
        public static final int activity_privacy_detail = 0x7f0b0026;
        public static final int activity_remove_account_export = 0x7f0b0027;
        public static final int activity_select_account = 0x7f0b0028;
        public static final int activity_set_password = 0x7f0b0029;
        public static final int activity_test_anim = 0x7f0b002a;
        public static final int dlg_delete_prompt = 0x7f0b003b;
        public static final int dlg_input_pass = 0x7f0b003c;
        public static final int dlg_pop_menu = 0x7f0b003d;
        public static final int dlg_prompt = 0x7f0b003e;
        public static final int dlg_refuse = 0x7f0b003f;
        public static final int export_account_item = 0x7f0b0040;
        public static final int log_header = 0x7f0b0043;
        public static final int log_item = 0x7f0b0044;
        public static final int nav_header_main = 0x7f0b007a;
        public static final int scan = 0x7f0b0081;
        public static final int token_item = 0x7f0b0086;
    }
    public static final class menu {
        private menu() {}
        public static final int add_menu = 0x7f0d0000;
        public static final int item_menu = 0x7f0d0001;
        public static final int menu_main_drawer = 0x7f0d0002;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 0x7f0e0000;
        public static final int ic_launcher_round = 0x7f0e0001;
    }
    public static final class string {
        private string() {}
        public static final int about_us = 0x7f11001b;
        public static final int accept = 0x7f11001c;
        public static final int account_name = 0x7f11001d;
        public static final int add_account = 0x7f11001e;
        public static final int add_token_success = 0x7f11001f;
        public static final int agree_privacy = 0x7f110020;
        public static final int app_lock = 0x7f110022;
        public static final int app_lock_text = 0x7f110023;
        public static final int app_name = 0x7f110024;
        public static final int can_not_delete_network_diag_result = 0x7f110033;
        public static final int can_not_resolve_domain = 0x7f110034;
        public static final int cancel = 0x7f110035;
        public static final int change_account_success = 0x7f110036;
        public static final int change_pass = 0x7f110037;
        public static final int check_dp = 0x7f11003b;
        public static final int check_network = 0x7f11003c;
        public static final int clear = 0x7f11003d;
        public static final int click_copy = 0x7f11003f;
        public static final int company = 0x7f110040;
        public static final int copy_code = 0x7f110041;
        public static final int copyright = 0x7f110042;
        public static final int delete = 0x7f110044;
        public static final int delete_prompt = 0x7f110045;
        public static final int delete_token = 0x7f110046;
        public static final int device_info = 0x7f110048;
        public static final int device_info_helper = 0x7f110049;
        public static final int diagnosis_system = 0x7f11004a;
        public static final int error_camera_open = 0x7f11004c;
        public static final int error_cannot_resolve = 0x7f11004d;
        public static final int error_permission_camera_open = 0x7f11004f;
        public static final int exit_diagnosis = 0x7f110050;
        public static final int export = 0x7f110051;
        public static final int export_account = 0x7f110052;
        public static final int fail_create_diag_dir = 0x7f110056;
        public static final int fail_find_log = 0x7f110057;
        public static final int finish = 0x7f110058;
        public static final int get_upload_url = 0x7f110059;
        public static final int get_upload_url_fail = 0x7f11005a;
        public static final int import_success = 0x7f11005d;
        public static final int input_key = 0x7f11005e;
        public static final int input_manual = 0x7f11005f;
        public static final int input_new_pass = 0x7f110060;
        public static final int input_new_pass_again = 0x7f110061;
        public static final int input_pass = 0x7f110062;
        public static final int input_pass_subtitle = 0x7f110063;
        public static final int invalid_account = 0x7f110064;
        public static final int invalid_input_key = 0x7f110065;
        public static final int invalid_key = 0x7f110066;
        public static final int invalid_key_log = 0x7f110067;
        public static final int invalid_name = 0x7f110068;
        public static final int invalid_qr_url = 0x7f110069;
        public static final int invalid_url = 0x7f11006a;
        public static final int invalid_url_con = 0x7f11006b;
        public static final int invalid_url_path = 0x7f11006c;
        public static final int key = 0x7f11006e;
        public static final int main_title = 0x7f110089;
        public static final int menu_about_us = 0x7f1100a0;
        public static final int menu_app_lock = 0x7f1100a1;
        public static final int menu_change_name = 0x7f1100a2;
        public static final int menu_export_account = 0x7f1100a3;
        public static final int menu_system_log = 0x7f1100a4;
        public static final int munu_delete = 0x7f1100e7;
        public static final int next = 0x7f1100ec;
        public static final int no_account = 0x7f1100ed;
        public static final int no_name = 0x7f1100ee;
        public static final int not_select_account = 0x7f1100ef;
        public static final int password_not_right = 0x7f1100f0;
        public static final int password_not_same = 0x7f1100f1;
        public static final int password_save = 0x7f1100f2;
        public static final int phone_type = 0x7f1100f8;
        public static final int please_input_key = 0x7f1100f9;
        public static final int please_input_user = 0x7f1100fa;
        public static final int prev = 0x7f1100fb;
        public static final int privacy = 0x7f1100fc;
        public static final int privacy_con = 0x7f1100fd;
        public static final int privacy_private = 0x7f1100fe;
        public static final int qr_too_long = 0x7f1100ff;
        public static final int refuse = 0x7f110100;
        public static final int refuse_privacy = 0x7f110101;
        public static final int refuse_text = 0x7f110102;
        public static final int remove_account = 0x7f110103;
        public static final int remove_account_des = 0x7f110104;
        public static final int remove_des = 0x7f110105;
        public static final int report_diag_result_fail = 0x7f110106;
        public static final int report_upload_result = 0x7f110107;
        public static final int same_key = 0x7f110108;
        public static final int save_account_des = 0x7f110109;
        public static final int save_log = 0x7f11010a;
        public static final int scan_code = 0x7f11010b;
        public static final int scan_des = 0x7f11010c;
        public static final int secret_null = 0x7f110111;
        public static final int select_account = 0x7f110112;
        public static final int select_account_des = 0x7f110113;
        public static final int send = 0x7f110114;
        public static final int send_failure = 0x7f110115;
        public static final int send_ok = 0x7f110116;
        public static final int serial_num = 0x7f110117;
        public static final int set_safe_pass = 0x7f110118;
        public static final int sn_copied = 0x7f11011b;
        public static final int sure = 0x7f11011d;
        public static final int system_log = 0x7f11011e;
        public static final int system_log_content = 0x7f11011f;
        public static final int system_version = 0x7f110120;
        public static final int unlock = 0x7f110121;
        public static final int unsupport_algo = 0x7f110122;
        public static final int unsupport_digits = 0x7f110123;
        public static final int unsupport_period = 0x7f110124;
        public static final int unsupport_type = 0x7f110125;
        public static final int upload_diag_result = 0x7f110126;
        public static final int user_agreement = 0x7f110127;
        public static final int version = 0x7f110128;
        public static final int view_all = 0x7f110129;
        public static final int view_log = 0x7f11012a;
        public static final int view_log_helper = 0x7f11012b;
        public static final int wrong_auth_url = 0x7f11012c;
    }
    public static final class style {
        private style() {}
        public static final int AppBarOverlay = 0x7f12000b;
        public static final int NavigationDrawerStyle = 0x7f120140;
        public static final int NoActionBar = 0x7f120141;
        public static final int PopupOverlay = 0x7f120150;
        public static final int Theme_AndroidOtpAuth = 0x7f120253;
        public static final int custom_dialog = 0x7f1204d2;
        public static final int prompt_dialog = 0x7f1204d3;
        public static final int toolbar_theme = 0x7f1204d4;
    }
    public static final class styleable {
        private styleable() {}
        public static final int[] ArcImageView = {
            0x7f03003c
        };
        public static final int ArcImageView_arcHeight = 0;
        public static final int[] CountDownView = {
            0x7f03017b, 0x7f030407, 0x7f030408, 0x7f030423,
            0x7f030424
        };
        public static final int CountDownView_countdownTime = 0;
        public static final int CountDownView_progressTextColor = 1;
        public static final int CountDownView_progressTextSize = 2;
        public static final int CountDownView_ringColor = 3;
        public static final int CountDownView_ringWidth = 4;
        public static final int[] CustomStatusView = {
            0x7f03032a, 0x7f03032b, 0x7f030409, 0x7f03040a,
            0x7f03040b
        };
        public static final int CustomStatusView_load_failure_color = 0;
        public static final int CustomStatusView_load_success_color = 1;
        public static final int CustomStatusView_progress_color = 2;
        public static final int CustomStatusView_progress_radius = 3;
        public static final int CustomStatusView_progress_width = 4;
    }
    public static final class xml {
        private xml() {}
        public static final int network_security_config = 0x7f140004;
    }
}
