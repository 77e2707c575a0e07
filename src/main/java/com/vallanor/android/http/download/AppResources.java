/*
 * Maps resource names to fixed int keys, sorted by kind into four nested holders: view and layout
 * IDs, string keys, integer keys and drawable keys. The holders have no methods and no state other
 * than these fields, so other code reads them directly, for example
 * AppResources.StringResources.failed. Most fields are compile-time constants, which the Java
 * compiler copies into every class that reads them. A few are blank finals that a static block
 * fills in, so they are read from the field at run time and are set only once their holder class
 * is initialized. Each group's values share one seven-digit prefix (2130837 for drawables, 2131099
 * for strings, 2131427 for IDs, 2131558 for integers), so the groups never overlap.
 */
package com.vallanor.android.http.download;

/**
 * Holds nothing itself and cannot be subclassed. It only names the four nested holders, and
 * because they are static nested classes they are reached without any AppResources instance.
 */
public final class AppResources {
    /**
     * The keys here cover key modifiers, action-bar and menu parts, dialog panels, search widgets,
     * notification layout parts and form fields. Each is an int that code passes or compares by
     * value. File order does not follow value order: action0 is 2131427570 while the next field,
     * action_bar, is 2131427458. A field's neighbour in the file therefore says nothing about its
     * neighbour in value.
     */
    public final static class IdResources {
        /**
         * The six upper-case names, ALT through SYM, hold the consecutive values 2131427397 to
         * 2131427402 in alphabetical order. They are constant variables, so they can serve as case
         * labels in a switch over an int key.
         */
        public static final int ALT = 2131427397;
        public static final int CTRL = 2131427398;
        public static final int FUNCTION = 2131427399;
        public static final int META = 2131427400;
        public static final int SHIFT = 2131427401;
        public static final int SYM = 2131427402;
        public static final int action0 = 2131427570;
        public static final int action_bar = 2131427458;
        public static final int action_bar_activity_content = 2131427328;
        public static final int action_bar_container = 2131427457;
        public static final int action_bar_root = 2131427453;
        public static final int action_bar_spinner = 2131427329;
        public static final int action_bar_subtitle = 2131427425;
        public static final int action_bar_title = 2131427424;
        public static final int action_container = 2131427567;
        public static final int action_context_bar = 2131427459;
        public static final int action_divider = 2131427574;
        public static final int action_image = 2131427568;
        public static final int action_menu_divider = 2131427330;
        public static final int action_menu_presenter = 2131427331;
        public static final int action_mode_bar = 2131427455;
        public static final int action_mode_bar_stub = 2131427454;
        public static final int action_mode_close_button = 2131427426;
        public static final int action_text = 2131427569;
        public static final int actions = 2131427583;
        public static final int activity_chooser_view_content = 2131427427;
        public static final int add = 2131427385;
        public static final int alertTitle = 2131427446;
        /**
         * always, collapseActionView, ifRoom, never and withText are scattered through the file
         * but hold the consecutive values 2131427403 to 2131427407 in that alphabetical order.
         */
        public static final int always = 2131427403;
        public static final int async = 2131427388;
        public static final int beginning = 2131427392;
        public static final int blocking = 2131427389;
        public static final int bottom = 2131427414;
        public static final int button1 = 2131427505;
        public static final int buttonPanel = 2131427433;
        /**
         * The button_, input_, label_, list_ and wrapper_ keys all fall between 2131427524
         * (label_message) and 2131427551 (list_attachments). That block is separate from the
         * search_ keys, which run from 2131427461 to 2131427471.
         */
        public static final int button_add_response = 2131427537;
        public static final int button_attachment = 2131427532;
        public static final int button_login = 2131427542;
        public static final int button_refresh = 2131427538;
        public static final int button_send = 2131427533;
        public static final int button_update = 2131427546;
        public static final int cancel_action = 2131427571;
        public static final int checkbox = 2131427449;
        public static final int chronometer = 2131427579;
        public static final int collapseActionView = 2131427404;
        public static final int contentPanel = 2131427436;
        public static final int custom = 2131427443;
        public static final int customPanel = 2131427442;
        public static final int decor_content_parent = 2131427456;
        public static final int default_activity_button = 2131427430;
        public static final int disableHome = 2131427374;
        public static final int edit_query = 2131427460;
        public static final int end = 2131427393;
        public static final int end_padder = 2131427585;
        public static final int expand_activities_button = 2131427428;
        public static final int expanded_menu = 2131427448;
        public static final int forever = 2131427390;
        public static final int home = 2131427347;
        public static final int homeAsUp = 2131427375;
        public static final int icon = 2131427432;
        public static final int icon_group = 2131427584;
        public static final int ifRoom = 2131427405;
        public static final int image = 2131427429;
        public static final int info = 2131427580;
        public static final int input_email = 2131427528;
        public static final int input_message = 2131427530;
        public static final int input_name = 2131427527;
        public static final int input_password = 2131427541;
        public static final int input_subject = 2131427529;
        public static final int italic = 2131427391;
        public static final int item_touch_helper_previous_elevation = 2131427348;
        public static final int label_author = 2131427548;
        public static final int label_date = 2131427549;
        public static final int label_last_updated = 2131427535;
        public static final int label_message = 2131427524;
        public static final int label_text = 2131427550;
        public static final int label_title = 2131427544;
        public static final int label_version = 2131427545;
        /**
         * line1 and line3 hold adjacent values, 2131427349 and 2131427350, and this class has no
         * line2 field. Code must not assume a numbered series just from the names.
         */
        public static final int line1 = 2131427349;
        public static final int line3 = 2131427350;
        public static final int listMode = 2131427371;
        public static final int list_attachments = 2131427551;
        public static final int list_feedback_messages = 2131427539;
        public static final int list_item = 2131427431;
        public static final int media_actions = 2131427573;
        public static final int message = 2131427509;
        public static final int middle = 2131427394;
        public static final int multiply = 2131427380;
        public static final int never = 2131427406;
        public static final int none = 2131427368;
        public static final int normal = 2131427372;
        public static final int notification_background = 2131427581;
        /**
         * This field is declared without a value, so it is not a constant variable. Readers fetch
         * it from the field at run time, it cannot be a switch case label, and it holds 0 until
         * the static block below assigns it during IdResources initialization.
         */
        public static final int notification_download_service;
        /**
         * Uses the same blank-final pattern as the field above. Java requires each such field to
         * be assigned exactly once in the static block, so the code fails to compile if that
         * assignment is dropped or if a value is also given here.
         */
        public static final int notification_download_service_error;
        /**
         * notification_main_column_container (2131427575) sits one below notification_main_column
         * (2131427576), the reverse of their file order. Both are constants, unlike the two
         * notification_download_ fields above, which get their values in the static block.
         */
        public static final int notification_main_column = 2131427576;
        public static final int notification_main_column_container = 2131427575;
        public static final int parentPanel = 2131427435;
        public static final int progress_circular = 2131427357;
        public static final int progress_horizontal = 2131427358;
        public static final int radio = 2131427451;
        public static final int right_icon = 2131427582;
        public static final int right_side = 2131427577;
        public static final int screen = 2131427381;
        public static final int scrollIndicatorDown = 2131427441;
        public static final int scrollIndicatorUp = 2131427437;
        public static final int scrollView = 2131427438;
        public static final int search_badge = 2131427462;
        public static final int search_bar = 2131427461;
        public static final int search_button = 2131427463;
        public static final int search_close_btn = 2131427468;
        public static final int search_edit_frame = 2131427464;
        public static final int search_go_btn = 2131427470;
        public static final int search_mag_icon = 2131427465;
        public static final int search_plate = 2131427466;
        public static final int search_src_text = 2131427467;
        public static final int search_voice_btn = 2131427471;
        public static final int seekbar = 2131427504;
        public static final int select_dialog_listview = 2131427472;
        public static final int shortcut = 2131427450;
        public static final int showCustom = 2131427376;
        public static final int showHome = 2131427377;
        public static final int showTitle = 2131427378;
        public static final int sleep_time_text = 2131427503;
        public static final int spacer = 2131427434;
        public static final int split_action_bar = 2131427359;
        public static final int src_atop = 2131427382;
        public static final int src_in = 2131427383;
        public static final int src_over = 2131427384;
        public static final int status_bar_latest_event_content = 2131427572;
        public static final int submenuarrow = 2131427452;
        public static final int submit_area = 2131427469;
        public static final int tabMode = 2131427373;
        public static final int text = 2131427360;
        public static final int text2 = 2131427361;
        public static final int textSpacerNoButtons = 2131427440;
        public static final int textSpacerNoTitle = 2131427439;
        public static final int text_headline = 2131427540;
        public static final int time = 2131427578;
        public static final int title = 2131427362;
        public static final int titleDividerNoCustom = 2131427447;
        public static final int title_template = 2131427445;
        public static final int top = 2131427415;
        public static final int topPanel = 2131427444;
        public static final int uniform = 2131427386;
        public static final int up = 2131427363;
        public static final int useLogo = 2131427379;
        public static final int view_header = 2131427543;
        public static final int web_update_details = 2131427547;
        public static final int withText = 2131427407;
        public static final int wrap_content = 2131427387;
        public static final int wrapper_attachments = 2131427531;
        public static final int wrapper_feedback = 2131427526;
        public static final int wrapper_feedback_scroll = 2131427525;
        public static final int wrapper_messages = 2131427534;
        public static final int wrapper_messages_buttons = 2131427536;

        static {
            // Reading either of these two fields triggers initialization of IdResources, which
            // runs this block once. Reading a constant field such as ALT does not trigger it,
            // because the compiler has already copied that value into the reading class. The two
            // assigned values are consecutive: 2131427352 and 2131427353.
            notification_download_service = 2131427352;
            notification_download_service_error = 2131427353;
        }
    }

    /**
     * Keys for text. Each int only identifies an entry, and the text itself is not held in this
     * class. Prefixed groups, abc_ and hockeyapp_, sit alongside app-level keys such as play,
     * pause and stop. Values run from 2131099648 to 2131099988.
     */
    public final static class StringResources {
        /**
         * abc_action_bar_home_description has the lowest string value, 2131099648. Leaving out the
         * abc_font_family_ entries, the abc_ keys count up by one per line through
         * abc_toolbar_collapse_description at 2131099666.
         */
        public static final int abc_action_bar_home_description = 2131099648;
        public static final int abc_action_bar_home_description_format = 2131099649;
        public static final int abc_action_bar_home_subtitle_description_format = 2131099650;
        public static final int abc_action_bar_up_description = 2131099651;
        public static final int abc_action_menu_overflow_description = 2131099652;
        public static final int abc_action_mode_done = 2131099653;
        public static final int abc_activity_chooser_view_see_all = 2131099654;
        public static final int abc_activitychooserview_choose_application = 2131099655;
        public static final int abc_capital_off = 2131099656;
        public static final int abc_capital_on = 2131099657;
        /**
         * The abc_font_family_ block runs from 2131099799 to 2131099810. Its values are far from
         * both neighbours in the file: abc_capital_on is 2131099657 and abc_search_hint is
         * 2131099658.
         */
        public static final int abc_font_family_body_1_material = 2131099799;
        public static final int abc_font_family_body_2_material = 2131099800;
        public static final int abc_font_family_button_material = 2131099801;
        public static final int abc_font_family_caption_material = 2131099802;
        public static final int abc_font_family_display_1_material = 2131099803;
        public static final int abc_font_family_display_2_material = 2131099804;
        public static final int abc_font_family_display_3_material = 2131099805;
        public static final int abc_font_family_display_4_material = 2131099806;
        public static final int abc_font_family_headline_material = 2131099807;
        public static final int abc_font_family_menu_material = 2131099808;
        public static final int abc_font_family_subhead_material = 2131099809;
        public static final int abc_font_family_title_material = 2131099810;
        public static final int abc_search_hint = 2131099658;
        public static final int abc_searchview_description_clear = 2131099659;
        public static final int abc_searchview_description_query = 2131099660;
        public static final int abc_searchview_description_search = 2131099661;
        public static final int abc_searchview_description_submit = 2131099662;
        public static final int abc_searchview_description_voice = 2131099663;
        public static final int abc_shareactionprovider_share_with = 2131099664;
        public static final int abc_shareactionprovider_share_with_application = 2131099665;
        public static final int abc_toolbar_collapse_description = 2131099666;
        /**
         * app_name is one of four blank finals in this class, so unlike its constant neighbours
         * its value is fetched each time it is read. Changing its value in the static block needs
         * only this class rebuilt, while changing a constant field needs every class that read it
         * rebuilt.
         */
        public static final int app_name;
        /**
         * Despite the config_ prefix, this is just another key in the string group. Whatever
         * identifier it names is not stored in this class.
         */
        public static final int config_hockeyapp_id = 2131099826;
        public static final int download_error = 2131099879;
        /**
         * error_dir_create and error_download_disk_full are blank finals, while error_download
         * between them is a constant. A switch on a string key can therefore use case
         * StringResources.error_download but not the two blank ones, which need an if chain
         * instead.
         */
        public static final int error_dir_create;
        public static final int error_download = 2131099887;
        public static final int error_download_disk_full;
        public static final int error_playback = 2131099890;
        public static final int error_playback_default = 2131099891;
        /**
         * failed is the fourth blank final here and is set last in the static block. The block
         * assigns in declaration order, but the order has no effect because no field here reads
         * another.
         */
        public static final int failed;
        /**
         * The hockeyapp_ keys run from 2131099703 to 2131099772, except
         * hockeyapp_update_version_details_label at 2131099900. A range test on values would miss
         * that one.
         */
        public static final int hockeyapp_crash_dialog_app_name_fallback = 2131099703;
        public static final int hockeyapp_crash_dialog_message = 2131099704;
        public static final int hockeyapp_crash_dialog_negative_button = 2131099705;
        public static final int hockeyapp_crash_dialog_neutral_button = 2131099706;
        public static final int hockeyapp_crash_dialog_positive_button = 2131099707;
        public static final int hockeyapp_crash_dialog_title = 2131099708;
        public static final int hockeyapp_dialog_error_message = 2131099709;
        public static final int hockeyapp_dialog_error_title = 2131099710;
        public static final int hockeyapp_dialog_negative_button = 2131099711;
        public static final int hockeyapp_dialog_positive_button = 2131099712;
        public static final int hockeyapp_download_failed_dialog_message = 2131099713;
        public static final int hockeyapp_download_failed_dialog_negative_button = 2131099714;
        public static final int hockeyapp_download_failed_dialog_positive_button = 2131099715;
        public static final int hockeyapp_download_failed_dialog_title = 2131099716;
        public static final int hockeyapp_error_no_network_message = 2131099717;
        public static final int hockeyapp_expiry_info_text = 2131099718;
        public static final int hockeyapp_expiry_info_title = 2131099719;
        public static final int hockeyapp_feedback_attach_file = 2131099720;
        public static final int hockeyapp_feedback_attach_picture = 2131099721;
        public static final int hockeyapp_feedback_attachment_button_text = 2131099722;
        public static final int hockeyapp_feedback_attachment_error = 2131099723;
        public static final int hockeyapp_feedback_attachment_loading = 2131099724;
        public static final int hockeyapp_feedback_email_hint = 2131099725;
        public static final int hockeyapp_feedback_failed_text = 2131099726;
        public static final int hockeyapp_feedback_failed_title = 2131099727;
        public static final int hockeyapp_feedback_fetching_feedback_text = 2131099728;
        public static final int hockeyapp_feedback_generic_error = 2131099729;
        public static final int hockeyapp_feedback_last_updated_text = 2131099730;
        public static final int hockeyapp_feedback_max_attachments_allowed = 2131099731;
        public static final int hockeyapp_feedback_message_hint = 2131099732;
        public static final int hockeyapp_feedback_name_hint = 2131099733;
        public static final int hockeyapp_feedback_refresh_button_text = 2131099734;
        public static final int hockeyapp_feedback_response_button_text = 2131099735;
        public static final int hockeyapp_feedback_select_file = 2131099736;
        public static final int hockeyapp_feedback_select_picture = 2131099737;
        public static final int hockeyapp_feedback_send_button_text = 2131099738;
        public static final int hockeyapp_feedback_send_generic_error = 2131099739;
        public static final int hockeyapp_feedback_send_network_error = 2131099740;
        public static final int hockeyapp_feedback_sending_feedback_text = 2131099741;
        public static final int hockeyapp_feedback_subject_hint = 2131099742;
        public static final int hockeyapp_feedback_title = 2131099743;
        public static final int hockeyapp_feedback_validate_email_empty = 2131099744;
        public static final int hockeyapp_feedback_validate_email_error = 2131099745;
        public static final int hockeyapp_feedback_validate_name_error = 2131099746;
        public static final int hockeyapp_feedback_validate_subject_error = 2131099747;
        public static final int hockeyapp_feedback_validate_text_error = 2131099748;
        public static final int hockeyapp_login_email_hint = 2131099749;
        public static final int hockeyapp_login_headline_text = 2131099750;
        public static final int hockeyapp_login_headline_text_email_only = 2131099751;
        public static final int hockeyapp_login_login_button_text = 2131099752;
        public static final int hockeyapp_login_missing_credentials_toast = 2131099753;
        public static final int hockeyapp_login_password_hint = 2131099754;
        public static final int hockeyapp_paint_dialog_message = 2131099755;
        public static final int hockeyapp_paint_dialog_negative_button = 2131099756;
        public static final int hockeyapp_paint_dialog_neutral_button = 2131099757;
        public static final int hockeyapp_paint_dialog_positive_button = 2131099758;
        public static final int hockeyapp_paint_indicator_toast = 2131099759;
        public static final int hockeyapp_paint_menu_clear = 2131099760;
        public static final int hockeyapp_paint_menu_save = 2131099761;
        public static final int hockeyapp_paint_menu_undo = 2131099762;
        public static final int hockeyapp_permission_dialog_negative_button = 2131099763;
        public static final int hockeyapp_permission_dialog_positive_button = 2131099764;
        public static final int hockeyapp_permission_update_message = 2131099765;
        public static final int hockeyapp_permission_update_title = 2131099766;
        public static final int hockeyapp_update_button = 2131099767;
        public static final int hockeyapp_update_dialog_message = 2131099768;
        public static final int hockeyapp_update_dialog_negative_button = 2131099769;
        public static final int hockeyapp_update_dialog_positive_button = 2131099770;
        public static final int hockeyapp_update_dialog_title = 2131099771;
        public static final int hockeyapp_update_mandatory_toast = 2131099772;
        public static final int hockeyapp_update_version_details_label = 2131099900;
        /**
         * no_storage, pause, play and the other app-level keys below hold values of 2131099967 or
         * higher. The two exceptions are search_menu_title at 2131099699 and
         * status_bar_notification_info_overflow at 2131099700.
         */
        public static final int no_storage = 2131099967;
        public static final int pause = 2131099971;
        public static final int play = 2131099972;
        public static final int search_menu_title = 2131099699;
        public static final int set_sleep_timer = 2131099979;
        public static final int set_timer = 2131099980;
        public static final int skip_back = 2131099985;
        public static final int skip_forward = 2131099986;
        public static final int status_bar_notification_info_overflow = 2131099700;
        public static final int stop = 2131099988;

        static {
            // Runs once, on the first initialization of StringResources, and gives the four blank
            // finals their values. Reading app_name, error_dir_create, error_download_disk_full or
            // failed is what triggers it, and before it runs those fields hold 0.
            app_name = 2131099813;
            error_dir_create = 2131099886;
            error_download_disk_full = 2131099888;
            failed = 2131099896;
        }
    }

    /**
     * Holds two integer-resource keys. sleep_minutes is a constant and numberDownloadsQueued is a
     * blank final, so only sleep_minutes is copied into callers at compile time.
     */
    public final static class IntegerResources {
        /**
         * numberDownloadsQueued uses camel case, unlike the snake_case names around it. Code
         * refers to it by this exact name, so renaming it would break those references.
         */
        public static final int numberDownloadsQueued;
        /**
         * At 2131558401 this is the largest value in the document. It is 15925246 below
         * Integer.MAX_VALUE (2147483647), so every key here fits in a signed int without wrapping
         * to a negative number.
         */
        public static final int sleep_minutes = 2131558401;

        static {
            // Assigned here rather than at its declaration, so its value, 2131558400, is read
            // through the field at run time. It sits one below sleep_minutes.
            numberDownloadsQueued = 2131558400;
        }
    }

    /**
     * Keys for images and backgrounds, holding the lowest of the four value blocks, 2130837508 to
     * 2130837738. The abc_ entries count up by one per line in file order, from 2130837508 for
     * abc_ab_share_pack_mtrl_alpha to 2130837590 for abc_vector_test.
     */
    public final static class DrawableResources {
        public static final int abc_ab_share_pack_mtrl_alpha = 2130837508;
        public static final int abc_action_bar_item_background_material = 2130837509;
        public static final int abc_btn_borderless_material = 2130837510;
        public static final int abc_btn_check_material = 2130837511;
        public static final int abc_btn_check_to_on_mtrl_000 = 2130837512;
        public static final int abc_btn_check_to_on_mtrl_015 = 2130837513;
        public static final int abc_btn_colored_material = 2130837514;
        public static final int abc_btn_default_mtrl_shape = 2130837515;
        public static final int abc_btn_radio_material = 2130837516;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2130837517;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2130837518;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837519;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837520;
        public static final int abc_cab_background_internal_bg = 2130837521;
        public static final int abc_cab_background_top_material = 2130837522;
        public static final int abc_cab_background_top_mtrl_alpha = 2130837523;
        public static final int abc_control_background_material = 2130837524;
        public static final int abc_dialog_material_background = 2130837525;
        public static final int abc_edit_text_material = 2130837526;
        public static final int abc_ic_ab_back_material = 2130837527;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2130837528;
        public static final int abc_ic_clear_material = 2130837529;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837530;
        public static final int abc_ic_go_search_api_material = 2130837531;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837532;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2130837533;
        public static final int abc_ic_menu_overflow_material = 2130837534;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837535;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837536;
        public static final int abc_ic_menu_share_mtrl_alpha = 2130837537;
        public static final int abc_ic_search_api_material = 2130837538;
        public static final int abc_ic_star_black_16dp = 2130837539;
        public static final int abc_ic_star_black_36dp = 2130837540;
        public static final int abc_ic_star_black_48dp = 2130837541;
        public static final int abc_ic_star_half_black_16dp = 2130837542;
        public static final int abc_ic_star_half_black_36dp = 2130837543;
        public static final int abc_ic_star_half_black_48dp = 2130837544;
        public static final int abc_ic_voice_search_api_material = 2130837545;
        public static final int abc_item_background_holo_dark = 2130837546;
        public static final int abc_item_background_holo_light = 2130837547;
        public static final int abc_list_divider_mtrl_alpha = 2130837548;
        public static final int abc_list_focused_holo = 2130837549;
        public static final int abc_list_longpressed_holo = 2130837550;
        public static final int abc_list_pressed_holo_dark = 2130837551;
        public static final int abc_list_pressed_holo_light = 2130837552;
        public static final int abc_list_selector_background_transition_holo_dark = 2130837553;
        public static final int abc_list_selector_background_transition_holo_light = 2130837554;
        public static final int abc_list_selector_disabled_holo_dark = 2130837555;
        public static final int abc_list_selector_disabled_holo_light = 2130837556;
        public static final int abc_list_selector_holo_dark = 2130837557;
        public static final int abc_list_selector_holo_light = 2130837558;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837559;
        public static final int abc_popup_background_mtrl_mult = 2130837560;
        public static final int abc_ratingbar_indicator_material = 2130837561;
        public static final int abc_ratingbar_material = 2130837562;
        public static final int abc_ratingbar_small_material = 2130837563;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2130837564;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2130837565;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2130837566;
        public static final int abc_scrubber_primary_mtrl_alpha = 2130837567;
        public static final int abc_scrubber_track_mtrl_alpha = 2130837568;
        public static final int abc_seekbar_thumb_material = 2130837569;
        public static final int abc_seekbar_tick_mark_material = 2130837570;
        public static final int abc_seekbar_track_material = 2130837571;
        public static final int abc_spinner_mtrl_am_alpha = 2130837572;
        public static final int abc_spinner_textfield_background_material = 2130837573;
        public static final int abc_switch_thumb_material = 2130837574;
        public static final int abc_switch_track_mtrl_alpha = 2130837575;
        public static final int abc_tab_indicator_material = 2130837576;
        public static final int abc_tab_indicator_mtrl_alpha = 2130837577;
        public static final int abc_text_cursor_material = 2130837578;
        public static final int abc_text_select_handle_left_mtrl_dark = 2130837579;
        public static final int abc_text_select_handle_left_mtrl_light = 2130837580;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2130837581;
        public static final int abc_text_select_handle_middle_mtrl_light = 2130837582;
        public static final int abc_text_select_handle_right_mtrl_dark = 2130837583;
        public static final int abc_text_select_handle_right_mtrl_light = 2130837584;
        public static final int abc_textfield_activated_mtrl_alpha = 2130837585;
        public static final int abc_textfield_default_mtrl_alpha = 2130837586;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2130837587;
        public static final int abc_textfield_search_default_mtrl_alpha = 2130837588;
        public static final int abc_textfield_search_material = 2130837589;
        public static final int abc_vector_test = 2130837590;
        /**
         * app_icon is the only blank final in this class. Its value, 2130837596, is set in the
         * static block below and lies in a gap of the listed values, between abc_vector_test at
         * 2130837590 and hockeyapp_btn_background at 2130837682.
         */
        public static final int app_icon;
        public static final int hockeyapp_btn_background = 2130837682;
        /**
         * ic_ff, ic_pause, ic_play, ic_rr and ic_stop lie between 2130837684 and 2130837693 but
         * are not consecutive, and ic_launcher at 2130837685 falls among them.
         */
        public static final int ic_ff = 2130837684;
        public static final int ic_launcher = 2130837685;
        public static final int ic_pause = 2130837689;
        public static final int ic_play = 2130837690;
        public static final int ic_rr = 2130837691;
        public static final int ic_stop = 2130837693;
        public static final int notification_action_background = 2130837698;
        public static final int notification_bg = 2130837699;
        public static final int notification_bg_low = 2130837700;
        public static final int notification_bg_low_normal = 2130837701;
        public static final int notification_bg_low_pressed = 2130837702;
        public static final int notification_bg_normal = 2130837703;
        public static final int notification_bg_normal_pressed = 2130837704;
        public static final int notification_icon_background = 2130837705;
        /**
         * notification_template_icon_bg and notification_template_icon_low_bg, at 2130837737 and
         * 2130837738, come before notification_tile_bg at 2130837706 in the file. Value order and
         * file order differ here too.
         */
        public static final int notification_template_icon_bg = 2130837737;
        public static final int notification_template_icon_low_bg = 2130837738;
        public static final int notification_tile_bg = 2130837706;
        public static final int notify_panel_notification_icon_bg = 2130837707;
        public static final int tooltip_frame_dark = 2130837729;
        public static final int tooltip_frame_light = 2130837730;

        static {
            // Only a read of app_icon triggers this block. Reads of the constant fields in
            // DrawableResources are resolved at compile time and leave the class uninitialized.
            app_icon = 2130837596;
        }
    }
}
