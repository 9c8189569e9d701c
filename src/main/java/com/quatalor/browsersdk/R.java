package com.quatalor.browsersdk;

public final class R {
    public static final class drawable {
        public static final int com_quatalor_icon_keyboard_icon_selector = 2130837594;
        public static final int com_quatalor_icon_keyboard_sdk = 2130837595;
        public static final int com_quatalor_icon_keyboard_sdk_hit = 2130837596;
        public static final int com_quatalor_icon_toolbar__4g = 2130837597;
        public static final int com_quatalor_icon_toolbar__dpb = 2130837598;
        public static final int com_quatalor_icon_toolbar__fullscreen = 2130837599;
        public static final int com_quatalor_icon_toolbar__xbrowser = 2130837600;
        public static final int com_quatalor_install_button_bg_rounded = 2130837601;
        public static final int com_quatalor_install_button_bg_rounded_selected = 2130837602;
        public static final int com_quatalor_install_button_bg_rounded_selector = 2130837603;
        public static final int com_quatalor_install_fillr_view_bg = 2130837604;
        public static final int com_quatalor_intro_white_box = 2130837605;
        public static final int com_quatalor_intro_white_box_selected = 2130837606;
        public static final int com_quatalor_intro_white_box_selector = 2130837607;
        public static final int com_quatalor_keyboard_arrow_down = 2130837608;
        public static final int com_quatalor_keypad_button = 2130837609;
        public static final int com_quatalor_keypad_button_pressed = 2130837610;
        public static final int com_quatalor_navbarlogowhite = 2130837611;
        public static final int com_quatalor_passcode_keypad_button = 2130837612;
        public static final int com_quatalor_toolbar_button_bg = 2130837613;
        public static final int com_quatalor_toolbar_button_bg_selected = 2130837614;
        public static final int com_quatalor_toolbar_button_bg_selector = 2130837615;
    }

    public static final class id {
        public static final int dialog_content_text = 2131755238;
        public static final int dialog_title_text = 2131755237;
        public static final int fillr_browser_sdk_edittext_whats_this = 2131755013;
        public static final int id_btn_no = 2131755240;
        public static final int id_btn_yes = 2131755239;
        public static final int line_seperator = 2131755016;
    }

    public static final class layout {
        public static final int com_quatalor_autofill_toolbar = 2130968619;
        public static final int com_quatalor_dialog_fragment_install_fillr = 2130968620;
    }

    public static final class string {
        public static final int install_fillr_bar_bspec = 2131296314;
        public static final int install_fillr_button_no = 2131296315;
        public static final int install_fillr_button_yes = 2131296316;
        public static final int install_fillr_button_yes_bspec = 2131296317;
        public static final int install_fillr_content = 2131296318;
        public static final int install_fillr_title = 2131296319;
        public static final int install_fillr_title_bspec = 2131296320;
        public static final int install_fillr_tool_bar_text = 2131296321;
    }

    public static final class color {
        public static final int com_quatalor_border_end_color = 2131623963;
        public static final int com_quatalor_browsersdk_bg_color = 2131623964;
        public static final int com_quatalor_browsersdk_dark_teal = 2131623965;
        public static final int com_quatalor_browsersdk_dashboard_bg = 2131623966;
        public static final int com_quatalor_browsersdk_toolbar_line = 2131623967;
        public static final int com_quatalor_button_transparence = 2131623968;
        public static final int com_quatalor_header_grey_background = 2131623969;
        public static final int com_quatalor_toolbar_bg_color = 2131623970;
        public static final int com_quatalor_toolbar_bg_selected_color = 2131623971;
        public static final int com_quatalor_toolbar_text_color_1 = 2131623972;
        public static final int com_quatalor_toolbar_text_color_2 = 2131623973;
        public static final int com_quatalor_transparent_button_white = 2131623974;
        public static final int toolbar_text_color = 2131624082;
    }

    public static final class style {
        public static final int com_quatalor_activity_theme = 2131427770;
        public static final int f_image_logo = 2131427772;
        public static final int transparent_dialog = 2131427776;
    }
}
