/*
 * Maps readable names to fixed int identifiers in two nested holders, one for drawable names and
 * one for string names, so other code can pass a name such as ic_play instead of a bare number.
 * Nothing here computes, checks or looks up the values; they mean something only to the code that
 * receives them. Each field is a static final int with a literal initializer, so Java treats it as
 * a compile-time constant and copies its value into any class compiled against it. Changing a
 * value here therefore reaches dependent classes only when they are recompiled. Within each holder
 * every shown value is distinct, and every drawable value is lower than every string value.
 */
package com.dranerex.kitchensink;

/**
 * The outer class has no members of its own beyond the two nested holders. Being final stops
 * subclassing, but it still has Java's default public constructor. It is used only through static
 * access such as ResourceIds.StringResources.play and needs no instance.
 */
public final class ResourceIds {

    /**
     * Drawable identifiers, all between 2130837508 and 2130837738. The first 83 fields,
     * abc_ab_share_pack_mtrl_alpha through abc_vector_test, take an unbroken run with each value
     * one above the field before. After that run the values have gaps and do not follow
     * declaration order, so no value should be derived from a field's position or from a
     * neighbour.
     */
    public static final class DrawableResources {
        /**
         * Lowest drawable value. Together with the highest, 2130837738, it bounds the drawable
         * set. The string holder's smallest value, 2131099648, sits 261910 above that top, so in
         * this class a value alone tells which holder it came from.
         */
        public static final int abc_ab_share_pack_mtrl_alpha=2130837508;

        public static final int abc_action_bar_item_background_material=2130837509;

        public static final int abc_btn_borderless_material=2130837510;

        public static final int abc_btn_check_material=2130837511;

        public static final int abc_btn_check_to_on_mtrl_000=2130837512;

        public static final int abc_btn_check_to_on_mtrl_015=2130837513;

        public static final int abc_btn_colored_material=2130837514;

        public static final int abc_btn_default_mtrl_shape=2130837515;

        public static final int abc_btn_radio_material=2130837516;

        public static final int abc_btn_radio_to_on_mtrl_000=2130837517;

        public static final int abc_btn_radio_to_on_mtrl_015=2130837518;

        public static final int abc_btn_switch_to_on_mtrl_00001=2130837519;

        public static final int abc_btn_switch_to_on_mtrl_00012=2130837520;

        public static final int abc_cab_background_internal_bg=2130837521;

        public static final int abc_cab_background_top_material=2130837522;

        public static final int abc_cab_background_top_mtrl_alpha=2130837523;

        public static final int abc_control_background_material=2130837524;

        public static final int abc_dialog_material_background=2130837525;

        public static final int abc_edit_text_material=2130837526;

        public static final int abc_ic_ab_back_material=2130837527;

        public static final int abc_ic_arrow_drop_right_black_24dp=2130837528;

        public static final int abc_ic_clear_material=2130837529;

        public static final int abc_ic_commit_search_api_mtrl_alpha=2130837530;

        public static final int abc_ic_go_search_api_material=2130837531;

        public static final int abc_ic_menu_copy_mtrl_am_alpha=2130837532;

        public static final int abc_ic_menu_cut_mtrl_alpha=2130837533;

        public static final int abc_ic_menu_overflow_material=2130837534;

        public static final int abc_ic_menu_paste_mtrl_am_alpha=2130837535;

        public static final int abc_ic_menu_selectall_mtrl_alpha=2130837536;

        public static final int abc_ic_menu_share_mtrl_alpha=2130837537;

        public static final int abc_ic_search_api_material=2130837538;

        public static final int abc_ic_star_black_16dp=2130837539;

        public static final int abc_ic_star_black_36dp=2130837540;

        public static final int abc_ic_star_black_48dp=2130837541;

        public static final int abc_ic_star_half_black_16dp=2130837542;

        public static final int abc_ic_star_half_black_36dp=2130837543;

        public static final int abc_ic_star_half_black_48dp=2130837544;

        public static final int abc_ic_voice_search_api_material=2130837545;

        public static final int abc_item_background_holo_dark=2130837546;

        public static final int abc_item_background_holo_light=2130837547;

        public static final int abc_list_divider_mtrl_alpha=2130837548;

        public static final int abc_list_focused_holo=2130837549;

        public static final int abc_list_longpressed_holo=2130837550;

        public static final int abc_list_pressed_holo_dark=2130837551;

        public static final int abc_list_pressed_holo_light=2130837552;

        public static final int abc_list_selector_background_transition_holo_dark=2130837553;

        public static final int abc_list_selector_background_transition_holo_light=2130837554;

        public static final int abc_list_selector_disabled_holo_dark=2130837555;

        public static final int abc_list_selector_disabled_holo_light=2130837556;

        public static final int abc_list_selector_holo_dark=2130837557;

        public static final int abc_list_selector_holo_light=2130837558;

        public static final int abc_menu_hardkey_panel_mtrl_mult=2130837559;

        public static final int abc_popup_background_mtrl_mult=2130837560;

        public static final int abc_ratingbar_indicator_material=2130837561;

        public static final int abc_ratingbar_material=2130837562;

        public static final int abc_ratingbar_small_material=2130837563;

        public static final int abc_scrubber_control_off_mtrl_alpha=2130837564;

        public static final int abc_scrubber_control_to_pressed_mtrl_000=2130837565;

        public static final int abc_scrubber_control_to_pressed_mtrl_005=2130837566;

        public static final int abc_scrubber_primary_mtrl_alpha=2130837567;

        public static final int abc_scrubber_track_mtrl_alpha=2130837568;

        public static final int abc_seekbar_thumb_material=2130837569;

        public static final int abc_seekbar_tick_mark_material=2130837570;

        public static final int abc_seekbar_track_material=2130837571;

        public static final int abc_spinner_mtrl_am_alpha=2130837572;

        public static final int abc_spinner_textfield_background_material=2130837573;

        public static final int abc_switch_thumb_material=2130837574;

        public static final int abc_switch_track_mtrl_alpha=2130837575;

        public static final int abc_tab_indicator_material=2130837576;

        public static final int abc_tab_indicator_mtrl_alpha=2130837577;

        public static final int abc_text_cursor_material=2130837578;

        public static final int abc_text_select_handle_left_mtrl_dark=2130837579;

        public static final int abc_text_select_handle_left_mtrl_light=2130837580;

        public static final int abc_text_select_handle_middle_mtrl_dark=2130837581;

        public static final int abc_text_select_handle_middle_mtrl_light=2130837582;

        public static final int abc_text_select_handle_right_mtrl_dark=2130837583;

        public static final int abc_text_select_handle_right_mtrl_light=2130837584;

        public static final int abc_textfield_activated_mtrl_alpha=2130837585;

        public static final int abc_textfield_default_mtrl_alpha=2130837586;

        public static final int abc_textfield_search_activated_mtrl_alpha=2130837587;

        public static final int abc_textfield_search_default_mtrl_alpha=2130837588;

        public static final int abc_textfield_search_material=2130837589;

        /**
         * Last field of the unbroken run: 2130837590 minus 2130837508 plus one gives 83 values for
         * the 83 fields from abc_ab_share_pack_mtrl_alpha down to here. Nothing in this class
         * checks that a new field's value is unused or correct, so any value added must be
         * verified by hand.
         */
        public static final int abc_vector_test=2130837590;

        /**
         * The sequence jumps from 2130837590 to 2130837682 here. The following fields skip more
         * numbers: 2130837683, 2130837686 to 2130837688 and 2130837692 appear nowhere in this
         * class. These values cannot be rebuilt by counting declarations.
         */
        public static final int hockeyapp_btn_background=2130837682;

        public static final int ic_ff=2130837684;

        public static final int ic_launcher=2130837685;

        /**
         * ic_pause, ic_play and ic_stop share names with the string fields pause, play and stop,
         * but the holders number independently. For example, ic_play is 2130837690 and play is
         * 2131099972, and one cannot stand in for the other.
         */
        public static final int ic_pause=2130837689;

        public static final int ic_play=2130837690;

        public static final int ic_rr=2130837691;

        public static final int ic_stop=2130837693;

        /**
         * The notification and notify fields run from 2130837698 to 2130837707 in declaration
         * order. The only exceptions are the two notification_template_icon entries, which carry
         * the holder's largest values.
         */
        public static final int notification_action_background=2130837698;

        public static final int notification_bg=2130837699;

        public static final int notification_bg_low=2130837700;

        public static final int notification_bg_low_normal=2130837701;

        public static final int notification_bg_low_pressed=2130837702;

        public static final int notification_bg_normal=2130837703;

        public static final int notification_bg_normal_pressed=2130837704;

        public static final int notification_icon_background=2130837705;

        /**
         * This field is declared between values 2130837705 and 2130837706, yet holds 2130837737,
         * and the next field holds 2130837738, the two highest drawable values. Declaration order
         * here follows the names alphabetically, not the numbers, so sorting or searching these
         * fields by position would give wrong results.
         */
        public static final int notification_template_icon_bg=2130837737;

        public static final int notification_template_icon_low_bg=2130837738;

        public static final int notification_tile_bg=2130837706;

        public static final int notify_panel_notification_icon_bg=2130837707;

        /**
         * tooltip_frame_dark and tooltip_frame_light take 2130837729 and 2130837730. That places
         * them numerically between notify_panel_notification_icon_bg at 2130837707 and
         * notification_template_icon_bg at 2130837737, even though both are declared last.
         */
        public static final int tooltip_frame_dark=2130837729;

        public static final int tooltip_frame_light=2130837730;
    }

    /**
     * String identifiers, from 2131099648 to 2131099988. As with the drawables, fields are listed
     * by name while the values come in separate runs. Each value must be read from its own field
     * rather than inferred from where it sits.
     */
    public static final class StringResources {
        /**
         * Ten fields, from here through abc_capital_on, take 2131099648 to 2131099657 in order.
         * The run then breaks for the font-family fields and resumes at abc_search_hint with
         * 2131099658.
         */
        public static final int abc_action_bar_home_description=2131099648;

        public static final int abc_action_bar_home_description_format=2131099649;

        public static final int abc_action_bar_home_subtitle_description_format=2131099650;

        public static final int abc_action_bar_up_description=2131099651;

        public static final int abc_action_menu_overflow_description=2131099652;

        public static final int abc_action_mode_done=2131099653;

        public static final int abc_activity_chooser_view_see_all=2131099654;

        public static final int abc_activitychooserview_choose_application=2131099655;

        public static final int abc_capital_off=2131099656;

        public static final int abc_capital_on=2131099657;

        /**
         * The twelve abc_font_family fields hold 2131099799 through 2131099810, one apart in
         * declaration order. That is well above the values on either side; they sit here only
         * because their names sort between abc_capital_on and abc_search_hint.
         */
        public static final int abc_font_family_body_1_material=2131099799;

        public static final int abc_font_family_body_2_material=2131099800;

        public static final int abc_font_family_button_material=2131099801;

        public static final int abc_font_family_caption_material=2131099802;

        public static final int abc_font_family_display_1_material=2131099803;

        public static final int abc_font_family_display_2_material=2131099804;

        public static final int abc_font_family_display_3_material=2131099805;

        public static final int abc_font_family_display_4_material=2131099806;

        public static final int abc_font_family_headline_material=2131099807;

        public static final int abc_font_family_menu_material=2131099808;

        public static final int abc_font_family_subhead_material=2131099809;

        public static final int abc_font_family_title_material=2131099810;

        /**
         * Resumes the first run: abc_search_hint through abc_toolbar_collapse_description take
         * 2131099658 to 2131099666. These are nine consecutive values following abc_capital_on's
         * 2131099657.
         */
        public static final int abc_search_hint=2131099658;

        public static final int abc_searchview_description_clear=2131099659;

        public static final int abc_searchview_description_query=2131099660;

        public static final int abc_searchview_description_search=2131099661;

        public static final int abc_searchview_description_submit=2131099662;

        public static final int abc_searchview_description_voice=2131099663;

        public static final int abc_shareactionprovider_share_with=2131099664;

        public static final int abc_shareactionprovider_share_with_application=2131099665;

        public static final int abc_toolbar_collapse_description=2131099666;

        /**
         * app_name, config_hockeyapp_id, error_playback and error_playback_default hold
         * 2131099813, 2131099826, 2131099890 and 2131099891. Only the last two are adjacent. The
         * spaces around the equals sign on these lines make no difference to Java.
         */
        public static final int app_name = 2131099813;

        /**
         * Despite its name, this field holds only the identifier 2131099826 and no other data.
         * What it stands for depends entirely on the code that resolves it.
         */
        public static final int config_hockeyapp_id = 2131099826;

        public static final int error_playback = 2131099890;

        public static final int error_playback_default = 2131099891;

        /**
         * The 70 fields from hockeyapp_crash_dialog_app_name_fallback through
         * hockeyapp_update_mandatory_toast form one unbroken run, 2131099703 to 2131099772, each
         * one above the field before. Check: 2131099772 minus 2131099703 plus one is 70.
         */
        public static final int hockeyapp_crash_dialog_app_name_fallback=2131099703;

        public static final int hockeyapp_crash_dialog_message=2131099704;

        public static final int hockeyapp_crash_dialog_negative_button=2131099705;

        public static final int hockeyapp_crash_dialog_neutral_button=2131099706;

        public static final int hockeyapp_crash_dialog_positive_button=2131099707;

        public static final int hockeyapp_crash_dialog_title=2131099708;

        public static final int hockeyapp_dialog_error_message=2131099709;

        public static final int hockeyapp_dialog_error_title=2131099710;

        public static final int hockeyapp_dialog_negative_button=2131099711;

        public static final int hockeyapp_dialog_positive_button=2131099712;

        public static final int hockeyapp_download_failed_dialog_message=2131099713;

        public static final int hockeyapp_download_failed_dialog_negative_button=2131099714;

        public static final int hockeyapp_download_failed_dialog_positive_button=2131099715;

        public static final int hockeyapp_download_failed_dialog_title=2131099716;

        public static final int hockeyapp_error_no_network_message=2131099717;

        public static final int hockeyapp_expiry_info_text=2131099718;

        public static final int hockeyapp_expiry_info_title=2131099719;

        public static final int hockeyapp_feedback_attach_file=2131099720;

        public static final int hockeyapp_feedback_attach_picture=2131099721;

        public static final int hockeyapp_feedback_attachment_button_text=2131099722;

        public static final int hockeyapp_feedback_attachment_error=2131099723;

        public static final int hockeyapp_feedback_attachment_loading=2131099724;

        public static final int hockeyapp_feedback_email_hint=2131099725;

        public static final int hockeyapp_feedback_failed_text=2131099726;

        public static final int hockeyapp_feedback_failed_title=2131099727;

        public static final int hockeyapp_feedback_fetching_feedback_text=2131099728;

        public static final int hockeyapp_feedback_generic_error=2131099729;

        public static final int hockeyapp_feedback_last_updated_text=2131099730;

        public static final int hockeyapp_feedback_max_attachments_allowed=2131099731;

        public static final int hockeyapp_feedback_message_hint=2131099732;

        public static final int hockeyapp_feedback_name_hint=2131099733;

        public static final int hockeyapp_feedback_refresh_button_text=2131099734;

        public static final int hockeyapp_feedback_response_button_text=2131099735;

        public static final int hockeyapp_feedback_select_file=2131099736;

        public static final int hockeyapp_feedback_select_picture=2131099737;

        public static final int hockeyapp_feedback_send_button_text=2131099738;

        public static final int hockeyapp_feedback_send_generic_error=2131099739;

        public static final int hockeyapp_feedback_send_network_error=2131099740;

        public static final int hockeyapp_feedback_sending_feedback_text=2131099741;

        public static final int hockeyapp_feedback_subject_hint=2131099742;

        public static final int hockeyapp_feedback_title=2131099743;

        public static final int hockeyapp_feedback_validate_email_empty=2131099744;

        public static final int hockeyapp_feedback_validate_email_error=2131099745;

        public static final int hockeyapp_feedback_validate_name_error=2131099746;

        public static final int hockeyapp_feedback_validate_subject_error=2131099747;

        public static final int hockeyapp_feedback_validate_text_error=2131099748;

        public static final int hockeyapp_login_email_hint=2131099749;

        public static final int hockeyapp_login_headline_text=2131099750;

        public static final int hockeyapp_login_headline_text_email_only=2131099751;

        public static final int hockeyapp_login_login_button_text=2131099752;

        public static final int hockeyapp_login_missing_credentials_toast=2131099753;

        public static final int hockeyapp_login_password_hint=2131099754;

        public static final int hockeyapp_paint_dialog_message=2131099755;

        public static final int hockeyapp_paint_dialog_negative_button=2131099756;

        public static final int hockeyapp_paint_dialog_neutral_button=2131099757;

        public static final int hockeyapp_paint_dialog_positive_button=2131099758;

        public static final int hockeyapp_paint_indicator_toast=2131099759;

        public static final int hockeyapp_paint_menu_clear=2131099760;

        public static final int hockeyapp_paint_menu_save=2131099761;

        public static final int hockeyapp_paint_menu_undo=2131099762;

        public static final int hockeyapp_permission_dialog_negative_button=2131099763;

        public static final int hockeyapp_permission_dialog_positive_button=2131099764;

        public static final int hockeyapp_permission_update_message=2131099765;

        public static final int hockeyapp_permission_update_title=2131099766;

        public static final int hockeyapp_update_button=2131099767;

        public static final int hockeyapp_update_dialog_message=2131099768;

        public static final int hockeyapp_update_dialog_negative_button=2131099769;

        public static final int hockeyapp_update_dialog_positive_button=2131099770;

        public static final int hockeyapp_update_dialog_title=2131099771;

        public static final int hockeyapp_update_mandatory_toast=2131099772;

        /**
         * This field breaks that run. It holds 2131099900 rather than the next free number,
         * 2131099773. Code that assumed every field with this prefix lies between 2131099703 and
         * 2131099772 would miss it.
         */
        public static final int hockeyapp_update_version_details_label=2131099900;

        /**
         * pause and play hold 2131099971 and 2131099972, yet the fields that follow by name
         * include far lower values, as search_menu_title shows.
         */
        public static final int pause = 2131099971;

        public static final int play = 2131099972;

        /**
         * search_menu_title is 2131099699, below every hockeyapp value even though its name sorts
         * after them. Together with status_bar_notification_info_overflow at 2131099700, it sits
         * just before the run that starts at 2131099703.
         */
        public static final int search_menu_title=2131099699;

        /**
         * set_sleep_timer and set_timer take 2131099979 and 2131099980, and skip_back and
         * skip_forward take 2131099985 and 2131099986. These four step up with declaration order;
         * only search_menu_title and status_bar_notification_info_overflow, declared among them,
         * break the pattern.
         */
        public static final int set_sleep_timer=2131099979;

        public static final int set_timer=2131099980;

        public static final int skip_back = 2131099985;

        public static final int skip_forward = 2131099986;

        /**
         * Its value, 2131099700, places this field numerically next to search_menu_title rather
         * than near stop, which is declared two lines below.
         */
        public static final int status_bar_notification_info_overflow=2131099700;

        /**
         * Highest value in the class, 2131099988. It is 16383659 below Integer.MAX_VALUE of
         * 2147483647, so an int holds every value here as a positive number. Arithmetic that adds
         * more than that margin to it would wrap around to a negative value.
         */
        public static final int stop = 2131099988;
    }
}
