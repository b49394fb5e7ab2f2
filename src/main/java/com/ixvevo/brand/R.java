package com.ixvevo.brand;

public final class R {

  private R() {
  }

  public static final class color {

    public static final int _eis_color_drawer_icode = 2131099648;
    public static final int _eis_color_drawer_inst_name = 2131099649;
    public static final int _eis_color_drawer_inst_tag = 2131099650;
    public static final int _eis_color_drawer_user_name = 2131099651;
    public static final int _eis_splash_bg_color = 2131099652;
    public static final int bgBtnCancelPressed = 2131099695;
    public static final int bgBtnOrangeDefaultColor = 2131099696;
    public static final int bgBtnOrangePressedColor = 2131099697;
    public static final int bgBtnPrimaryDefault = 2131099698;
    public static final int bgBtnPrimaryPressed = 2131099699;
    public static final int bg_heading = 2131099706;
    public static final int bg_ques_current = 2131099707;
    public static final int btnCancelText = 2131099728;
    public static final int btnOrangeText = 2131099729;
    public static final int btnPrimaryOutlineBorderColor = 2131099730;
    public static final int btnPrimaryOutlinePressedBG = 2131099731;
    public static final int btnPrimaryOutlineText = 2131099732;
    public static final int btnPrimaryText = 2131099733;
    public static final int colorAccent = 2131099742;
    public static final int colorPrimary = 2131099744;
    public static final int colorPrimaryDark = 2131099745;
    public static final int colorPrimaryLight = 2131099746;
    public static final int color_icon = 2131099747;
    public static final int color_icon_blue = 2131099748;
    public static final int color_icon_green = 2131099749;
    public static final int color_icon_inverse = 2131099750;
    public static final int color_icon_left_nav = 2131099751;
    public static final int color_icon_list_item = 2131099752;
    public static final int color_text = 2131099753;
    public static final int color_text_inverse = 2131099754;
    public static final int left_nav_center_bg = 2131099868;
    public static final int left_nav_end_bg = 2131099869;
    public static final int left_nav_start_bg = 2131099870;
    public static final int percentage_circle_a = 2131100709;
    public static final int percentage_circle_fill = 2131100711;
    public static final int text_heading = 2131100747;
    public static final int thm_tab_selection_bg = 2131100748;
    public static final int thm_tab_selection_border = 2131100749;

    private color() {
    }
  }

  public static final class drawable {

    public static final int ic_branch_switch = 2131231097;
    public static final int logo_drawer = 2131231409;
    public static final int logo_footer = 2131231410;
    public static final int logo_launcher = 2131231411;
    public static final int logo_notif_small = 2131231412;
    public static final int logo_splash = 2131231413;

    private drawable() {
    }
  }

  public static final class id {

    public static final int drawerInstName = 2131362144;
    public static final int footerInstLogo = 2131362291;
    public static final int footerInstName = 2131362292;
    public static final int ivBranchSwitch = 2131362395;
    public static final int ivDrawerLogo = 2131362407;
    public static final int textViewUserName = 2131363067;
    public static final int tvAppVer = 2131363120;

    private id() {
    }
  }

  public static final class layout {

    public static final int _eis_act_footer_content = 2131558400;
    public static final int _eis_act_login_header_content = 2131558401;
    public static final int _eis_act_version_footer_content = 2131558402;
    public static final int _eis_menu_header_content = 2131558403;

    private layout() {
    }
  }

  public static final class string {

    public static final int _eis_app_name = 2131886089;
    public static final int _eis_app_support_email = 2131886090;
    public static final int _eis_application_package = 2131886091;
    public static final int _eis_context = 2131886092;
    public static final int _eis_debug_status = 2131886093;
    public static final int _eis_download_url = 2131886094;
    public static final int _eis_drawer_inst_name = 2131886095;
    public static final int _eis_emulator_restricted = 2131886096;
    public static final int _eis_fcm_status = 2131886097;
    public static final int _eis_footer_inst_details = 2131886098;
    public static final int _eis_footer_inst_name = 2131886099;
    public static final int _eis_footer_left_drawer = 2131886100;
    public static final int _eis_login_icodes_comma_sep = 2131886101;
    public static final int _eis_main_branch_icode = 2131886102;
    public static final int _eis_official_eisdigital_app = 2131886103;
    public static final int _eis_open_lms_context = 2131886104;
    public static final int _eis_open_lms_root_url = 2131886105;
    public static final int _eis_project_type = 2131886106;
    public static final int _eis_public_user_login = 2131886107;
    public static final int _eis_rating_enable = 2131886108;
    public static final int _eis_razorpay_key_id = 2131886109;
    public static final int _eis_root_url = 2131886110;
    public static final int _eis_rtmp_relay = 2131886111;
    public static final int _eis_screen_secure = 2131886112;
    public static final int _eis_share_body = 2131886113;
    public static final int _eis_share_subject = 2131886114;
    public static final int _eis_show_rtmp_url = 2131886115;
    public static final int _eis_upload_access_context = 2131886116;
    public static final int _eis_upload_access_root = 2131886117;
    public static final int _eis_vid_lib_upload_context = 2131886118;
    public static final int _eis_widget_save_url = 2131886119;
    public static final int intent_filter_url_host = 2131886292;
    public static final int intent_filter_url_prefix_lecture = 2131886293;
    public static final int intent_filter_url_scheme = 2131886294;
    public static final int intent_filter_url_scheme_icode = 2131886295;

    private string() {
    }
  }
}
