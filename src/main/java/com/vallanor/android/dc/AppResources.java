/*
 * Holds fixed int identifiers, grouped into nested static final classes by kind: Xml, Style,
 * StringRes, Plurals, Menu, Layout, IntegerRes, Id, Drawable, Dimen, Color, Bool and Animation. No
 * code runs here. There are no methods, no instance state and no set-up order, so callers read a
 * value by its qualified name, such as AppResources.Layout.main. Every field is a static final int
 * set from a literal, so the Java compiler copies each value into the code that reads it. A change
 * here takes effect in that code only after it is recompiled.
 */
package com.vallanor.android.dc;

/**
 * A final class with no fields of its own and no declared constructor, so Java gives it a default
 * public constructor that builds an empty object. It exists to hold the nested classes. Because it
 * is final it cannot be subclassed, so a name such as AppResources.Style cannot be hidden by a
 * subclass's nested class of the same name.
 */
public final class AppResources {
    /**
     * Unlike the other nested classes, Xml declares no constructor, so the compiler supplies a
     * default public one. The effect matches the empty public constructors written out elsewhere:
     * a caller could create an instance, but it would carry no data, because the single field is
     * static.
     */
    public static final class Xml {
        /**
         * A constant variable in the Java sense: static, final, of primitive type and set from a
         * literal. It can therefore be used as a case label in a switch or as an annotation value.
         * A reader in another class holds its own copy of 2131034112 after compilation.
         */
        public static final int dc_preferences = 2131034112;
    }

    /**
     * Names follow the dotted style names with dots turned into underscores, so
     * AlertDialog_AppCompat stands for a name whose parts are AlertDialog and AppCompat. The
     * fields are listed by comparing names character by character on their codes, where capitals
     * come before the underscore and the underscore comes before lower case. That is why the
     * lower-case names sit at the end of the class. The values do not follow the listing order, so
     * nothing may rely on a value's position relative to its neighbours.
     */
    public static final class Style {
        /**
         * AlertDialog_AppCompat is 2131230897 and its Light variant is 2131230898. The two happen
         * to sit next to each other, but no code links them. Changing one literal does not shift
         * the other, and each reader keeps whatever value it was compiled with.
         */
        public static final int AlertDialog_AppCompat = 2131230897;
        public static final int AlertDialog_AppCompat_Light = 2131230898;
        public static final int Animation_AppCompat_Dialog = 2131230899;
        public static final int Animation_AppCompat_DropDownUp = 2131230900;
        public static final int Animation_AppCompat_Tooltip = 2131230901;
        /**
         * Base_AlertDialog_AppCompat (2131230902) and AlertDialog_AppCompat (2131230897) are
         * separate fields with separate values, even though one name is the other with a prefix.
         * Code that uses one cannot reach the other by arithmetic. Both must be named explicitly
         * wherever both are needed.
         */
        public static final int Base_AlertDialog_AppCompat = 2131230902;
        public static final int Base_AlertDialog_AppCompat_Light = 2131230903;
        public static final int Base_Animation_AppCompat_Dialog = 2131230904;
        public static final int Base_Animation_AppCompat_DropDownUp = 2131230905;
        public static final int Base_Animation_AppCompat_Tooltip = 2131230906;
        /**
         * Base_DialogWindowTitleBackground_AppCompat is listed before
         * Base_DialogWindowTitle_AppCompat because the names first differ where one has 'B' (code
         * 66) and the other has '_' (code 95), and 66 sorts lower. The values run the other way,
         * 2131230908 against 2131230907, so listing order and value order disagree even for
         * adjacent lines.
         */
        public static final int Base_DialogWindowTitleBackground_AppCompat = 2131230908;
        public static final int Base_DialogWindowTitle_AppCompat = 2131230907;
        /**
         * Base_TextAppearance_AppCompat is 2131230786, while Base_TextAppearance_AppCompat_Button,
         * a longer name listed a few lines later, is 2131230762, which is 24 lower. A range check
         * such as "at least the base value" would wrongly reject the Button entry. Compare values
         * only for equality.
         */
        public static final int Base_TextAppearance_AppCompat = 2131230786;
        public static final int Base_TextAppearance_AppCompat_Body1 = 2131230787;
        public static final int Base_TextAppearance_AppCompat_Body2 = 2131230788;
        public static final int Base_TextAppearance_AppCompat_Button = 2131230762;
        public static final int Base_TextAppearance_AppCompat_Caption = 2131230789;
        public static final int Base_TextAppearance_AppCompat_Display1 = 2131230790;
        public static final int Base_TextAppearance_AppCompat_Display2 = 2131230791;
        public static final int Base_TextAppearance_AppCompat_Display3 = 2131230792;
        public static final int Base_TextAppearance_AppCompat_Display4 = 2131230793;
        public static final int Base_TextAppearance_AppCompat_Headline = 2131230794;
        /**
         * The six Base_TextAppearance_AppCompat Inverse fields form an unbroken run of values:
         * Inverse 2131230731, Large_Inverse 2131230732, Medium_Inverse 2131230733, Small_Inverse
         * 2131230734, Subhead_Inverse 2131230735 and Title_Inverse 2131230736. In the listing they
         * are scattered among non-Inverse fields, so the run is visible only when sorting by
         * value.
         */
        public static final int Base_TextAppearance_AppCompat_Inverse = 2131230731;
        public static final int Base_TextAppearance_AppCompat_Large = 2131230795;
        public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131230732;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131230796;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131230797;
        public static final int Base_TextAppearance_AppCompat_Medium = 2131230798;
        public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131230733;
        public static final int Base_TextAppearance_AppCompat_Menu = 2131230799;
        public static final int Base_TextAppearance_AppCompat_SearchResult = 2131230909;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131230800;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131230801;
        public static final int Base_TextAppearance_AppCompat_Small = 2131230802;
        public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131230734;
        public static final int Base_TextAppearance_AppCompat_Subhead = 2131230803;
        public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131230735;
        public static final int Base_TextAppearance_AppCompat_Title = 2131230804;
        public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131230736;
        /**
         * Base_TextAppearance_AppCompat_Tooltip is 2131230910 while
         * TextAppearance_AppCompat_Tooltip further down is 2131230768. Fields that look paired by
         * name can have values far apart and in either order. Here the plain name is the lower
         * value by 142.
         */
        public static final int Base_TextAppearance_AppCompat_Tooltip = 2131230910;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131230882;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131230805;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131230806;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131230807;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131230808;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131230809;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131230810;
        public static final int Base_TextAppearance_AppCompat_Widget_Button = 2131230811;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131230889;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 2131230890;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 2131230883;
        public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131230911;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131230812;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131230813;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131230814;
        public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131230815;
        public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131230816;
        public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131230912;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131230817;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131230818;
        /**
         * Base_ThemeOverlay_ names come before Base_Theme_ names because 'O' (code 79) sorts
         * before '_' (code 95) at the first differing character. Their values, 2131230917 to
         * 2131230921 for the first five, are still unrelated to the Base_Theme_ values that follow
         * in the listing, such as Base_Theme_AppCompat at 2131230819.
         */
        public static final int Base_ThemeOverlay_AppCompat = 2131230917;
        public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131230918;
        public static final int Base_ThemeOverlay_AppCompat_Dark = 2131230919;
        public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131230920;
        public static final int Base_ThemeOverlay_AppCompat_Dialog = 2131230743;
        public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 2131230744;
        public static final int Base_ThemeOverlay_AppCompat_Light = 2131230921;
        public static final int Base_Theme_AppCompat = 2131230819;
        public static final int Base_Theme_AppCompat_CompactMenu = 2131230913;
        public static final int Base_Theme_AppCompat_Dialog = 2131230737;
        /**
         * Base_Theme_AppCompat_DialogWhenLarge (2131230721) is listed before
         * Base_Theme_AppCompat_Dialog_Alert because 'W' sorts before '_'. Its value lies one above
         * Base_Widget_AppCompat_DrawerArrowToggle (2131230720), a field many lines further down.
         * Numeric closeness therefore says nothing about where a field appears or how names
         * relate.
         */
        public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131230721;
        public static final int Base_Theme_AppCompat_Dialog_Alert = 2131230738;
        public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131230914;
        public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2131230739;
        public static final int Base_Theme_AppCompat_Light = 2131230820;
        public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131230915;
        public static final int Base_Theme_AppCompat_Light_Dialog = 2131230740;
        public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131230722;
        public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2131230741;
        public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131230916;
        public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2131230742;
        /**
         * The Base_V fields are compared as text, not as numbers, so V11 and V12 come first, then
         * V21, V22, V23 and V26, and V7 comes last. The first digits '1' (49) and '2' (50) both
         * sort below '7' (55), so Base_V7_Theme_AppCompat (2131230922) follows
         * Base_V26_Widget_AppCompat_Toolbar (2131230895) even though 7 is less than 26.
         */
        public static final int Base_V11_ThemeOverlay_AppCompat_Dialog = 2131230747;
        public static final int Base_V11_Theme_AppCompat_Dialog = 2131230745;
        public static final int Base_V11_Theme_AppCompat_Light_Dialog = 2131230746;
        public static final int Base_V12_Widget_AppCompat_AutoCompleteTextView = 2131230758;
        public static final int Base_V12_Widget_AppCompat_EditText = 2131230759;
        public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 2131230825;
        public static final int Base_V21_Theme_AppCompat = 2131230821;
        public static final int Base_V21_Theme_AppCompat_Dialog = 2131230822;
        public static final int Base_V21_Theme_AppCompat_Light = 2131230823;
        public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131230824;
        public static final int Base_V22_Theme_AppCompat = 2131230880;
        public static final int Base_V22_Theme_AppCompat_Light = 2131230881;
        public static final int Base_V23_Theme_AppCompat = 2131230884;
        public static final int Base_V23_Theme_AppCompat_Light = 2131230885;
        public static final int Base_V26_Theme_AppCompat = 2131230893;
        public static final int Base_V26_Theme_AppCompat_Light = 2131230894;
        public static final int Base_V26_Widget_AppCompat_Toolbar = 2131230895;
        public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 2131230926;
        public static final int Base_V7_Theme_AppCompat = 2131230922;
        public static final int Base_V7_Theme_AppCompat_Dialog = 2131230923;
        public static final int Base_V7_Theme_AppCompat_Light = 2131230924;
        public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2131230925;
        public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2131230927;
        public static final int Base_V7_Widget_AppCompat_EditText = 2131230928;
        public static final int Base_V7_Widget_AppCompat_Toolbar = 2131230929;
        /**
         * Base_Widget_AppCompat_ActionBar_TabText (2131230826) and TabView (2131230827) sit beside
         * TabBar (2131230932), which is about a hundred higher. A loop that steps from one field's
         * value to the next would leave the group. Each value must be read from its own field.
         */
        public static final int Base_Widget_AppCompat_ActionBar = 2131230930;
        public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131230931;
        public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131230932;
        public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131230826;
        public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131230827;
        public static final int Base_Widget_AppCompat_ActionButton = 2131230828;
        public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131230829;
        public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131230830;
        public static final int Base_Widget_AppCompat_ActionMode = 2131230933;
        public static final int Base_Widget_AppCompat_ActivityChooserView = 2131230934;
        public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131230760;
        public static final int Base_Widget_AppCompat_Button = 2131230831;
        public static final int Base_Widget_AppCompat_ButtonBar = 2131230835;
        public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2131230936;
        public static final int Base_Widget_AppCompat_Button_Borderless = 2131230832;
        public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2131230833;
        public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131230935;
        public static final int Base_Widget_AppCompat_Button_Colored = 2131230886;
        public static final int Base_Widget_AppCompat_Button_Small = 2131230834;
        public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2131230836;
        public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2131230837;
        public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131230937;
        /**
         * 2131230720 is exactly 65536 more than Dimen.abc_alert_dialog_button_bar_height
         * (2131165184). The same gap of 65536 separates the lowest-looking values of the other
         * nested classes in turn, for example Bool.abc_action_bar_embed_tabs at 2131296256 is
         * 2131230720 plus 65536. This keeps the classes' numbers apart in the listing shown.
         */
        public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131230720;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2131230938;
        public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2131230838;
        public static final int Base_Widget_AppCompat_EditText = 2131230761;
        public static final int Base_Widget_AppCompat_ImageButton = 2131230839;
        public static final int Base_Widget_AppCompat_Light_ActionBar = 2131230939;
        public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131230940;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131230941;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131230840;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131230841;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131230842;
        public static final int Base_Widget_AppCompat_Light_PopupMenu = 2131230843;
        public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131230844;
        public static final int Base_Widget_AppCompat_ListMenuView = 2131230942;
        public static final int Base_Widget_AppCompat_ListPopupWindow = 2131230845;
        public static final int Base_Widget_AppCompat_ListView = 2131230846;
        public static final int Base_Widget_AppCompat_ListView_DropDown = 2131230847;
        public static final int Base_Widget_AppCompat_ListView_Menu = 2131230848;
        public static final int Base_Widget_AppCompat_PopupMenu = 2131230849;
        public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2131230850;
        public static final int Base_Widget_AppCompat_PopupWindow = 2131230943;
        public static final int Base_Widget_AppCompat_ProgressBar = 2131230748;
        public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131230749;
        public static final int Base_Widget_AppCompat_RatingBar = 2131230851;
        public static final int Base_Widget_AppCompat_RatingBar_Indicator = 2131230887;
        public static final int Base_Widget_AppCompat_RatingBar_Small = 2131230888;
        public static final int Base_Widget_AppCompat_SearchView = 2131230944;
        public static final int Base_Widget_AppCompat_SearchView_ActionBar = 2131230945;
        public static final int Base_Widget_AppCompat_SeekBar = 2131230852;
        public static final int Base_Widget_AppCompat_SeekBar_Discrete = 2131230946;
        public static final int Base_Widget_AppCompat_Spinner = 2131230853;
        public static final int Base_Widget_AppCompat_Spinner_Underlined = 2131230723;
        public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2131230854;
        public static final int Base_Widget_AppCompat_Toolbar = 2131230896;
        public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131230855;
        public static final int DroidCatcherTheme = 2131230856;
        /**
         * ExoMediaButton is 2131230750, while its six dotted variants FastForward, Next, Pause,
         * Play, Previous and Rewind run from 2131230947 to 2131230952. The base entry sits about
         * two hundred below them, so its value cannot be found from a variant's value.
         */
        public static final int ExoMediaButton = 2131230750;
        public static final int ExoMediaButton_FastForward = 2131230947;
        public static final int ExoMediaButton_Next = 2131230948;
        public static final int ExoMediaButton_Pause = 2131230949;
        public static final int ExoMediaButton_Play = 2131230950;
        public static final int ExoMediaButton_Previous = 2131230951;
        public static final int ExoMediaButton_Rewind = 2131230952;
        public static final int HockeyApp_ButtonStyle = 2131230763;
        public static final int HockeyApp_EditTextStyle = 2131230764;
        public static final int HockeyApp_SingleLineInputStyle = 2131230765;
        /**
         * The Platform_ values fall into pairs that differ by one: Platform_AppCompat and its
         * Light form are 2131230751 and 2131230752, Platform_V11 gives 2131230753 and 2131230754,
         * Platform_V14 gives 2131230766 and 2131230767, Platform_V21 gives 2131230860 and
         * 2131230861, and Platform_V25 gives 2131230891 and 2131230892. Each pair keeps the plain
         * form one below its Light form.
         */
        public static final int Platform_AppCompat = 2131230751;
        public static final int Platform_AppCompat_Light = 2131230752;
        public static final int Platform_ThemeOverlay_AppCompat = 2131230857;
        public static final int Platform_ThemeOverlay_AppCompat_Dark = 2131230858;
        public static final int Platform_ThemeOverlay_AppCompat_Light = 2131230859;
        public static final int Platform_V11_AppCompat = 2131230753;
        public static final int Platform_V11_AppCompat_Light = 2131230754;
        public static final int Platform_V14_AppCompat = 2131230766;
        public static final int Platform_V14_AppCompat_Light = 2131230767;
        public static final int Platform_V21_AppCompat = 2131230860;
        public static final int Platform_V21_AppCompat_Light = 2131230861;
        public static final int Platform_V25_AppCompat = 2131230891;
        public static final int Platform_V25_AppCompat_Light = 2131230892;
        public static final int Platform_Widget_AppCompat_Spinner = 2131230755;
        /**
         * Preference is followed by PreferenceFragment, PreferenceFragmentList and
         * PreferenceThemeOverlay before any Preference_ entry, because a shorter prefix sorts
         * first and 'F' and 'T' sort before '_'. The values jump accordingly: 2131230953, then
         * 2131230770 and 2131230771, then 2131230963, then back to 2131230954 for
         * Preference_Category.
         */
        public static final int Preference = 2131230953;
        public static final int PreferenceFragment = 2131230770;
        public static final int PreferenceFragmentList = 2131230771;
        public static final int PreferenceThemeOverlay = 2131230963;
        public static final int Preference_Category = 2131230954;
        public static final int Preference_CheckBoxPreference = 2131230955;
        public static final int Preference_DialogPreference = 2131230956;
        public static final int Preference_DialogPreference_EditTextPreference = 2131230957;
        public static final int Preference_DropDown = 2131230958;
        public static final int Preference_Information = 2131230959;
        public static final int Preference_PreferenceScreen = 2131230960;
        public static final int Preference_SeekBarPreference = 2131230961;
        public static final int Preference_SwitchPreferenceCompat = 2131230962;
        /**
         * RtlOverlay_Widget_AppCompat_SearchView_MagIcon (2131230783) is listed before the
         * Search_DropDown entries (2131230778 to 2131230782), because at "SearchView" versus
         * "Search_" the letter 'V' (86) sorts before '_' (95). By value, the five DropDown entries
         * come first and the MagIcon entry follows them.
         */
        public static final int RtlOverlay_DialogWindowTitle_AppCompat = 2131230772;
        public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131230773;
        public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 2131230774;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131230775;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131230776;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131230777;
        public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131230783;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131230778;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131230779;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131230780;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131230781;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131230782;
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 2131230784;
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 2131230785;
        /**
         * TextAppearance_AppCompat starts a run from 2131230964 that mostly climbs by one down the
         * listing, as in Body1 at 2131230965 and Body2 at 2131230966. The Notification entries
         * break the run with lower values starting at 2131230862, and Tooltip at 2131230768 breaks
         * it again.
         */
        public static final int TextAppearance_AppCompat = 2131230964;
        public static final int TextAppearance_AppCompat_Body1 = 2131230965;
        public static final int TextAppearance_AppCompat_Body2 = 2131230966;
        public static final int TextAppearance_AppCompat_Button = 2131230967;
        public static final int TextAppearance_AppCompat_Caption = 2131230968;
        public static final int TextAppearance_AppCompat_Display1 = 2131230969;
        public static final int TextAppearance_AppCompat_Display2 = 2131230970;
        public static final int TextAppearance_AppCompat_Display3 = 2131230971;
        public static final int TextAppearance_AppCompat_Display4 = 2131230972;
        public static final int TextAppearance_AppCompat_Headline = 2131230973;
        public static final int TextAppearance_AppCompat_Inverse = 2131230974;
        public static final int TextAppearance_AppCompat_Large = 2131230975;
        public static final int TextAppearance_AppCompat_Large_Inverse = 2131230976;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131230977;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131230978;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131230979;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131230980;
        public static final int TextAppearance_AppCompat_Medium = 2131230981;
        public static final int TextAppearance_AppCompat_Medium_Inverse = 2131230982;
        public static final int TextAppearance_AppCompat_Menu = 2131230983;
        /**
         * Among the AppCompat Notification styles, the Line2 pair is numbered apart from the rest.
         * Notification, Info, Info_Media, Media, Time, Time_Media, Title and Title_Media hold
         * 2131230862 through 2131230869, while Line2 and Line2_Media hold 2131230984 and
         * 2131230985, about 120 higher, next to the SearchResult entries.
         */
        public static final int TextAppearance_AppCompat_Notification = 2131230862;
        public static final int TextAppearance_AppCompat_Notification_Info = 2131230863;
        public static final int TextAppearance_AppCompat_Notification_Info_Media = 2131230864;
        public static final int TextAppearance_AppCompat_Notification_Line2 = 2131230984;
        public static final int TextAppearance_AppCompat_Notification_Line2_Media = 2131230985;
        public static final int TextAppearance_AppCompat_Notification_Media = 2131230865;
        public static final int TextAppearance_AppCompat_Notification_Time = 2131230866;
        public static final int TextAppearance_AppCompat_Notification_Time_Media = 2131230867;
        public static final int TextAppearance_AppCompat_Notification_Title = 2131230868;
        public static final int TextAppearance_AppCompat_Notification_Title_Media = 2131230869;
        public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131230986;
        public static final int TextAppearance_AppCompat_SearchResult_Title = 2131230987;
        public static final int TextAppearance_AppCompat_Small = 2131230988;
        public static final int TextAppearance_AppCompat_Small_Inverse = 2131230989;
        public static final int TextAppearance_AppCompat_Subhead = 2131230990;
        public static final int TextAppearance_AppCompat_Subhead_Inverse = 2131230991;
        public static final int TextAppearance_AppCompat_Title = 2131230992;
        public static final int TextAppearance_AppCompat_Title_Inverse = 2131230993;
        public static final int TextAppearance_AppCompat_Tooltip = 2131230768;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131230994;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131230995;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131230996;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131230997;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131230998;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131230999;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131231000;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131231001;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131231002;
        public static final int TextAppearance_AppCompat_Widget_Button = 2131231003;
        public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131231004;
        public static final int TextAppearance_AppCompat_Widget_Button_Colored = 2131231005;
        public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 2131231006;
        public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131231007;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131231008;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131231009;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131231010;
        public static final int TextAppearance_AppCompat_Widget_Switch = 2131231011;
        public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131231012;
        /**
         * Each TextAppearance_Compat_Notification value outside the Line2 pair is 8 more than the
         * AppCompat entry of the same suffix. For example, 2131230862 plus 8 gives 2131230870 for
         * the plain one, and 2131230869 plus 8 gives 2131230877 for Title_Media. This is how the
         * literals stand. Neither field is computed from the other, so editing one leaves the
         * other unchanged.
         */
        public static final int TextAppearance_Compat_Notification = 2131230870;
        public static final int TextAppearance_Compat_Notification_Info = 2131230871;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131230872;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131231013;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131231014;
        public static final int TextAppearance_Compat_Notification_Media = 2131230873;
        public static final int TextAppearance_Compat_Notification_Time = 2131230874;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131230875;
        public static final int TextAppearance_Compat_Notification_Title = 2131230876;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131230877;
        /**
         * TextAppearance_DroidCatcher_L1 through L6, with their Red, Soft and Bright variants, run
         * from 2131231015 to 2131231023 in listing order. A variant is placed right after its base
         * level because its name extends the base name: L2 2131231016 is followed by L2_Red
         * 2131231017.
         */
        public static final int TextAppearance_DroidCatcher_L1 = 2131231015;
        public static final int TextAppearance_DroidCatcher_L2 = 2131231016;
        public static final int TextAppearance_DroidCatcher_L2_Red = 2131231017;
        public static final int TextAppearance_DroidCatcher_L3 = 2131231018;
        public static final int TextAppearance_DroidCatcher_L3_Soft = 2131231019;
        public static final int TextAppearance_DroidCatcher_L4 = 2131231020;
        public static final int TextAppearance_DroidCatcher_L4_Bright = 2131231021;
        public static final int TextAppearance_DroidCatcher_L5 = 2131231022;
        public static final int TextAppearance_DroidCatcher_L6 = 2131231023;
        public static final int TextAppearance_DroidCatcher_Retarded = 2131231024;
        /**
         * The two fields under the TextAppearance_KS_ prefix are far apart in value:
         * sleepTimerText is 2131230769 and timerButton is 2131231025, a gap of 256. The last entry
         * of the class, sleepTimerText, uses the same final name part with a different value of
         * 2131231133.
         */
        public static final int TextAppearance_KS_sleepTimerText = 2131230769;
        public static final int TextAppearance_KS_timerButton = 2131231025;
        public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131231026;
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131231027;
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131231028;
        public static final int TextApperance_Big = 2131231029;
        /**
         * ThemeOverlay_ fields are listed before Theme_ fields for the same reason as the Base_
         * forms, 'O' before '_'. By value they come after them: ThemeOverlay_AppCompat is
         * 2131231045, above the Theme_ range of 2131231030 to 2131231044, whose top value belongs
         * to Theme_IAPTheme.
         */
        public static final int ThemeOverlay_AppCompat = 2131231045;
        public static final int ThemeOverlay_AppCompat_ActionBar = 2131231046;
        public static final int ThemeOverlay_AppCompat_Dark = 2131231047;
        public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 2131231048;
        public static final int ThemeOverlay_AppCompat_Dialog = 2131231049;
        public static final int ThemeOverlay_AppCompat_Dialog_Alert = 2131231050;
        public static final int ThemeOverlay_AppCompat_Light = 2131231051;
        public static final int Theme_AppCompat = 2131231030;
        public static final int Theme_AppCompat_CompactMenu = 2131231031;
        /**
         * The seven Theme_AppCompat_DayNight fields hold 2131230724 to 2131230730. These are well
         * below the other Theme_AppCompat values that start at 2131231030. DialogWhenLarge
         * (2131230729) is listed before Dialog_Alert (2131230727) because 'W' sorts before '_', so
         * the listing is not in value order even inside this small group.
         */
        public static final int Theme_AppCompat_DayNight = 2131230724;
        public static final int Theme_AppCompat_DayNight_DarkActionBar = 2131230725;
        public static final int Theme_AppCompat_DayNight_Dialog = 2131230726;
        public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 2131230729;
        public static final int Theme_AppCompat_DayNight_Dialog_Alert = 2131230727;
        public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 2131230728;
        public static final int Theme_AppCompat_DayNight_NoActionBar = 2131230730;
        public static final int Theme_AppCompat_Dialog = 2131231032;
        public static final int Theme_AppCompat_DialogWhenLarge = 2131231035;
        public static final int Theme_AppCompat_Dialog_Alert = 2131231033;
        public static final int Theme_AppCompat_Dialog_MinWidth = 2131231034;
        public static final int Theme_AppCompat_Light = 2131231036;
        public static final int Theme_AppCompat_Light_DarkActionBar = 2131231037;
        public static final int Theme_AppCompat_Light_Dialog = 2131231038;
        public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131231041;
        public static final int Theme_AppCompat_Light_Dialog_Alert = 2131231039;
        public static final int Theme_AppCompat_Light_Dialog_MinWidth = 2131231040;
        public static final int Theme_AppCompat_Light_NoActionBar = 2131231042;
        public static final int Theme_AppCompat_NoActionBar = 2131231043;
        public static final int Theme_IAPTheme = 2131231044;
        public static final int Widget_AppCompat_ActionBar = 2131231052;
        public static final int Widget_AppCompat_ActionBar_Solid = 2131231053;
        public static final int Widget_AppCompat_ActionBar_TabBar = 2131231054;
        public static final int Widget_AppCompat_ActionBar_TabText = 2131231055;
        public static final int Widget_AppCompat_ActionBar_TabView = 2131231056;
        public static final int Widget_AppCompat_ActionButton = 2131231057;
        public static final int Widget_AppCompat_ActionButton_CloseMode = 2131231058;
        public static final int Widget_AppCompat_ActionButton_Overflow = 2131231059;
        public static final int Widget_AppCompat_ActionMode = 2131231060;
        public static final int Widget_AppCompat_ActivityChooserView = 2131231061;
        public static final int Widget_AppCompat_AutoCompleteTextView = 2131231062;
        public static final int Widget_AppCompat_Button = 2131231063;
        /**
         * ButtonBar is listed before Button_Borderless because 'B' sorts before '_', but the
         * values follow the opposite rule. Button is 2131231063, the five Button_ fields take
         * 2131231064 to 2131231068, and only then do ButtonBar (2131231069) and
         * ButtonBar_AlertDialog (2131231070) appear. Any search that assumes listing order equals
         * value order fails here.
         */
        public static final int Widget_AppCompat_ButtonBar = 2131231069;
        public static final int Widget_AppCompat_ButtonBar_AlertDialog = 2131231070;
        public static final int Widget_AppCompat_Button_Borderless = 2131231064;
        public static final int Widget_AppCompat_Button_Borderless_Colored = 2131231065;
        public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131231066;
        public static final int Widget_AppCompat_Button_Colored = 2131231067;
        public static final int Widget_AppCompat_Button_Small = 2131231068;
        public static final int Widget_AppCompat_CompoundButton_CheckBox = 2131231071;
        public static final int Widget_AppCompat_CompoundButton_RadioButton = 2131231072;
        public static final int Widget_AppCompat_CompoundButton_Switch = 2131231073;
        public static final int Widget_AppCompat_DrawerArrowToggle = 2131231074;
        public static final int Widget_AppCompat_DropDownItem_Spinner = 2131231075;
        public static final int Widget_AppCompat_EditText = 2131231076;
        public static final int Widget_AppCompat_ImageButton = 2131231077;
        public static final int Widget_AppCompat_Light_ActionBar = 2131231078;
        public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131231079;
        public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131231080;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131231081;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131231082;
        public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131231083;
        public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131231084;
        public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131231085;
        public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131231086;
        public static final int Widget_AppCompat_Light_ActionButton = 2131231087;
        public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131231088;
        public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131231089;
        public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131231090;
        public static final int Widget_AppCompat_Light_ActivityChooserView = 2131231091;
        public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131231092;
        public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131231093;
        public static final int Widget_AppCompat_Light_ListPopupWindow = 2131231094;
        public static final int Widget_AppCompat_Light_ListView_DropDown = 2131231095;
        public static final int Widget_AppCompat_Light_PopupMenu = 2131231096;
        public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2131231097;
        public static final int Widget_AppCompat_Light_SearchView = 2131231098;
        public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131231099;
        public static final int Widget_AppCompat_ListMenuView = 2131231100;
        public static final int Widget_AppCompat_ListPopupWindow = 2131231101;
        public static final int Widget_AppCompat_ListView = 2131231102;
        public static final int Widget_AppCompat_ListView_DropDown = 2131231103;
        public static final int Widget_AppCompat_ListView_Menu = 2131231104;
        public static final int Widget_AppCompat_PopupMenu = 2131231105;
        public static final int Widget_AppCompat_PopupMenu_Overflow = 2131231106;
        public static final int Widget_AppCompat_PopupWindow = 2131231107;
        public static final int Widget_AppCompat_ProgressBar = 2131231108;
        public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131231109;
        public static final int Widget_AppCompat_RatingBar = 2131231110;
        public static final int Widget_AppCompat_RatingBar_Indicator = 2131231111;
        public static final int Widget_AppCompat_RatingBar_Small = 2131231112;
        public static final int Widget_AppCompat_SearchView = 2131231113;
        public static final int Widget_AppCompat_SearchView_ActionBar = 2131231114;
        public static final int Widget_AppCompat_SeekBar = 2131231115;
        public static final int Widget_AppCompat_SeekBar_Discrete = 2131231116;
        public static final int Widget_AppCompat_Spinner = 2131231117;
        public static final int Widget_AppCompat_Spinner_DropDown = 2131231118;
        public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131231119;
        public static final int Widget_AppCompat_Spinner_Underlined = 2131231120;
        public static final int Widget_AppCompat_TextView_SpinnerItem = 2131231121;
        public static final int Widget_AppCompat_Toolbar = 2131231122;
        public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2131231123;
        /**
         * Widget_Compat_NotificationActionContainer (2131230878) and NotificationActionText
         * (2131230879) directly follow TextAppearance_Compat_Notification_Title_Media (2131230877)
         * in value, although dozens of lines separate them in the listing. The Compat notification
         * styles form one numeric run across two name prefixes.
         */
        public static final int Widget_Compat_NotificationActionContainer = 2131230878;
        public static final int Widget_Compat_NotificationActionText = 2131230879;
        /**
         * Fields whose names start in lower case sort after every capitalised one, since
         * lower-case letters have codes from 97 upward, above both capitals and '_'. The value
         * continues the Widget_AppCompat run: Widget_AppCompat_Toolbar_Button_Navigation is
         * 2131231123 and this field is 2131231124.
         */
        public static final int com_facebook_loginview_default_style = 2131231124;
        public static final int com_facebook_loginview_silver_style = 2131231125;
        public static final int dark_droidcatcher_Widget_NavigationDrawerListView = 2131231126;
        public static final int dark_droidcatcher_ListViewStyle = 2131231127;
        public static final int notificationTextMedium = 2131230756;
        public static final int notificationTextSmall = 2131230757;
        /**
         * podcastTitleText, its Active, Exhausted and Small forms, then shoutcastStreamActive,
         * sleepTimerText and tooltip_bubble_text run from 2131231128 to 2131231134 in listing
         * order. This is one of the stretches where each field is one above the line before it.
         */
        public static final int podcastTitleText = 2131231128;
        public static final int podcastTitleTextActive = 2131231129;
        public static final int podcastTitleTextExhausted = 2131231130;
        public static final int podcastTitleTextSmall = 2131231131;
        public static final int shoutcastStreamActive = 2131231132;
        public static final int sleepTimerText = 2131231133;
        public static final int tooltip_bubble_text = 2131231134;

        /**
         * An empty public constructor. Style has no instance fields, so an object made with new
         * Style() holds nothing, and every value is reached through the class name. Removing the
         * constructor would not change how callers read the constants. Java would then supply a
         * default public constructor, just as it does for Xml.
         */
        public Style() {
        }
    }

    /**
     * String identifiers, largely listed in character-code order of name. The values are spread
     * over several runs rather than one sequence. For example, the first ten abc_ fields are
     * 2131099648 to 2131099657, but the next abc_ field in the listing,
     * abc_font_family_body_1_material, is 2131099799, which is 142 higher.
     */
    public static final class StringRes {
        /**
         * Through abc_capital_on the values climb by one from 2131099648. The run then resumes at
         * abc_search_hint (2131099658) after the abc_font_family block, and it continues to
         * abc_toolbar_collapse_description (2131099666). Code that iterates a numeric range would
         * mix these with unrelated strings, such as accept at 2131099667.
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
         * The twelve abc_font_family fields run from body_1 at 2131099799 to title at 2131099810.
         * The next numbers continue outside the abc_ prefix: about is 2131099811 and
         * action_websearch is 2131099812. Numeric neighbours and name neighbours here are
         * different sets.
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
        public static final int about = 2131099811;
        public static final int accept = 2131099667;
        public static final int action_websearch = 2131099812;
        public static final int app_name = 2131099813;
        public static final int app_name_header = 2131099814;
        public static final int cancel = 2131099815;
        public static final int cancel_download = 2131099816;
        /**
         * The com_facebook_ fields mostly occupy 2131099773 to 2131099798 in listing order.
         * like_button_liked (2131099817), like_button_not_liked (2131099818) and tooltip_default
         * (2131099819) sit outside that range, next to cancel_download at 2131099816. A prefix
         * check on names and a range check on values would select different members.
         */
        public static final int com_facebook_choose_friends = 2131099773;
        public static final int com_facebook_dialogloginactivity_ok_button = 2131099774;
        public static final int com_facebook_image_download_unknown_error = 2131099775;
        public static final int com_facebook_internet_permission_error_message = 2131099776;
        public static final int com_facebook_internet_permission_error_title = 2131099777;
        public static final int com_facebook_like_button_liked = 2131099817;
        public static final int com_facebook_like_button_not_liked = 2131099818;
        public static final int com_facebook_loading = 2131099778;
        public static final int com_facebook_loginview_cancel_action = 2131099779;
        public static final int com_facebook_loginview_log_in_button = 2131099780;
        public static final int com_facebook_loginview_log_out_action = 2131099781;
        public static final int com_facebook_loginview_log_out_button = 2131099782;
        public static final int com_facebook_loginview_logged_in_as = 2131099783;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131099784;
        public static final int com_facebook_logo_content_description = 2131099785;
        public static final int com_facebook_nearby = 2131099786;
        public static final int com_facebook_picker_done_button_text = 2131099787;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131099788;
        public static final int com_facebook_placepicker_subtitle_format = 2131099789;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131099790;
        public static final int com_facebook_requesterror_password_changed = 2131099791;
        public static final int com_facebook_requesterror_permissions = 2131099792;
        public static final int com_facebook_requesterror_reconnect = 2131099793;
        public static final int com_facebook_requesterror_relogin = 2131099794;
        public static final int com_facebook_requesterror_web_login = 2131099795;
        public static final int com_facebook_tooltip_default = 2131099819;
        public static final int com_facebook_usersettingsfragment_log_in_button = 2131099796;
        public static final int com_facebook_usersettingsfragment_logged_in = 2131099797;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 2131099798;
        /**
         * The common_ block runs from 2131099668 for common_google_play_services_enable_button to
         * 2131099684 for common_signin_button_text_long. It directly continues the numbers after
         * accept (2131099667), although those fields are separated by the com_facebook_ lines in
         * the listing.
         */
        public static final int common_google_play_services_enable_button = 2131099668;
        public static final int common_google_play_services_enable_text = 2131099669;
        public static final int common_google_play_services_enable_title = 2131099670;
        public static final int common_google_play_services_install_button = 2131099671;
        public static final int common_google_play_services_install_text = 2131099672;
        public static final int common_google_play_services_install_title = 2131099673;
        public static final int common_google_play_services_notification_ticker = 2131099674;
        public static final int common_google_play_services_unknown_issue = 2131099675;
        public static final int common_google_play_services_unsupported_text = 2131099676;
        public static final int common_google_play_services_update_button = 2131099677;
        public static final int common_google_play_services_update_text = 2131099678;
        public static final int common_google_play_services_update_title = 2131099679;
        public static final int common_google_play_services_updating_text = 2131099680;
        public static final int common_google_play_services_wear_update_text = 2131099681;
        public static final int common_open_on_phone = 2131099682;
        public static final int common_signin_button_text = 2131099683;
        public static final int common_signin_button_text_long = 2131099684;
        /**
         * The config_ fields form the longest unbroken listing block in this class, with values
         * rising from 2131099821 to 2131099864 for config_youtube_feed_url. Within it, names with
         * a shared start such as config_facebook_ stay together because of character-code
         * ordering, and their values rise with them: 2131099821 up to 2131099824.
         */
        public static final int config_facebook_app_id = 2131099821;
        public static final int config_facebook_app_secret = 2131099822;
        public static final int config_facebook_id = 2131099823;
        public static final int config_facebook_num_id = 2131099824;
        public static final int config_hockey_app_id = 2131099825;
        public static final int config_hockeyapp_id = 2131099826;
        public static final int config_intent_offair_broadcast = 2131099827;
        public static final int config_intent_onair_broadcast = 2131099828;
        public static final int config_intent_poll_request = 2131099829;
        public static final int config_keywords = 2131099830;
        public static final int config_license_key = 2131099831;
        public static final int config_live_stream_name = 2131099832;
        public static final int config_log_tag = 2131099833;
        public static final int config_market_upgrade_url = 2131099834;
        public static final int config_mopub_banner = 2131099835;
        public static final int config_mopub_fullscreen = 2131099836;
        public static final int config_play_app_link = 2131099837;
        public static final int config_play_app_link_title = 2131099838;
        /**
         * The podcast feed fields come in groups of three per index, key, name and url, so feed
         * n's key is 2131099839 plus 3 times (n minus 1). Worked for n equal to 4: 2131099839 plus
         * 9 gives 2131099848, which matches config_podcast_feed_4_key, and its url is two more at
         * 2131099850.
         */
        public static final int config_podcast_feed_1_key = 2131099839;
        public static final int config_podcast_feed_1_name = 2131099840;
        public static final int config_podcast_feed_1_url = 2131099841;
        public static final int config_podcast_feed_2_key = 2131099842;
        public static final int config_podcast_feed_2_name = 2131099843;
        public static final int config_podcast_feed_2_url = 2131099844;
        public static final int config_podcast_feed_3_key = 2131099845;
        public static final int config_podcast_feed_3_name = 2131099846;
        public static final int config_podcast_feed_3_url = 2131099847;
        public static final int config_podcast_feed_4_key = 2131099848;
        public static final int config_podcast_feed_4_name = 2131099849;
        public static final int config_podcast_feed_4_url = 2131099850;
        public static final int config_podcast_feed_5_key = 2131099851;
        public static final int config_podcast_feed_5_name = 2131099852;
        public static final int config_podcast_feed_5_url = 2131099853;
        public static final int config_podcast_title_text_munger = 2131099854;
        public static final int config_shoutcast_url = 2131099855;
        public static final int config_storage_directory_prefix = 2131099856;
        public static final int config_twitter_api_key = 2131099858;
        public static final int config_twitter_api_secret = 2131099859;
        public static final int config_twitter_id = 2131099860;
        public static final int config_web_site_url = 2131099861;
        public static final int config_youtube_api_key = 2131099862;
        public static final int config_youtube_channel_name = 2131099863;
        public static final int config_youtube_feed_url = 2131099864;
        public static final int contact_developer = 2131099865;
        public static final int copyright_holder = 2131099866;
        public static final int copyright_notice = 2131099867;
        public static final int create_calendar_message = 2131099685;
        public static final int create_calendar_title = 2131099686;
        /**
         * The four debug_menu_ fields take 2131099687 to 2131099690. debug_mode_disable and
         * debug_mode_enable, listed right after, are 2131099868 and 2131099869. A shared leading
         * word in the name does not mean a shared numeric block.
         */
        public static final int debug_menu_ad_information = 2131099687;
        public static final int debug_menu_creative_preview = 2131099688;
        public static final int debug_menu_title = 2131099689;
        public static final int debug_menu_troubleshooting = 2131099690;
        public static final int debug_mode_disable = 2131099868;
        public static final int debug_mode_enable = 2131099869;
        public static final int decline = 2131099691;
        public static final int default_banner = 2131099870;
        public static final int delete_all = 2131099871;
        public static final int delete_all_podcasts = 2131099872;
        public static final int delete_all_podcasts_msg = 2131099873;
        public static final int delete_item = 2131099874;
        public static final int delete_old = 2131099875;
        public static final int delete_old_podcasts = 2131099876;
        public static final int delete_old_podcasts_msg = 2131099877;
        public static final int donate = 2131099878;
        public static final int download_error = 2131099879;
        public static final int download_item = 2131099880;
        public static final int drawer_close = 2131099881;
        public static final int drawer_open = 2131099882;
        public static final int vallanor_about = 2131099883;
        public static final int email_log = 2131099884;
        public static final int error_connection_problem = 2131099885;
        public static final int error_dir_create = 2131099886;
        public static final int error_download = 2131099887;
        public static final int error_download_disk_full = 2131099888;
        public static final int error_network = 2131099889;
        public static final int error_playback = 2131099890;
        public static final int error_playback_default = 2131099891;
        public static final int error_streaming_connnect = 2131099892;
        public static final int error_title_playback = 2131099893;
        public static final int exit = 2131099894;
        /**
         * The seven exo_controls_ description strings run from fastforward at 2131099692 to stop
         * at 2131099698. By value they sit between decline (2131099691) and search_menu_title
         * (2131099699), although those names are far away in the listing.
         */
        public static final int exo_controls_fastforward_description = 2131099692;
        public static final int exo_controls_next_description = 2131099693;
        public static final int exo_controls_pause_description = 2131099694;
        public static final int exo_controls_play_description = 2131099695;
        public static final int exo_controls_previous_description = 2131099696;
        public static final int exo_controls_rewind_description = 2131099697;
        public static final int exo_controls_stop_description = 2131099698;
        public static final int facebook = 2131099895;
        public static final int failed = 2131099896;
        public static final int ga_trackingId = 2131099898;
        public static final int gotit = 2131099899;
        /**
         * From hockeyapp_crash_dialog_app_name_fallback at 2131099703 to
         * hockeyapp_update_mandatory_toast at 2131099772, the values rise by one line by line in
         * this block. The final field with the same prefix,
         * hockeyapp_update_version_details_label, breaks away at 2131099900, between gotit
         * (2131099899) and in_category (2131099901).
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
        public static final int in_category = 2131099901;
        public static final int install = 2131099902;
        public static final int install_twitter = 2131099903;
        public static final int later = 2131099904;
        public static final int launch_item = 2131099905;
        public static final int listen_now = 2131099906;
        public static final int listening_live = 2131099907;
        public static final int listening_on_air = 2131099908;
        public static final int live_stream = 2131099909;
        public static final int live_stream_l2 = 2131099910;
        public static final int load_more_tweets = 2131099911;
        public static final int load_more_videos = 2131099912;
        public static final int loading_please_wait = 2131099913;
        public static final int mark_article_read = 2131099914;
        public static final int mark_article_unread = 2131099915;
        public static final int mark_completed = 2131099916;
        public static final int menu_mark_all_read = 2131099917;
        public static final int menu_mark_all_unread = 2131099918;
        public static final int menu_share = 2131099919;
        /**
         * menu_summary_ and menu_title_ fields pair up by suffix, and each title value is 9 more
         * than its summary value. For example, menu_summary_auto_download is 2131099920 and
         * menu_title_auto_download is 2131099929. The last pair is use_external_browser, at
         * 2131099928 and 2131099937.
         */
        public static final int menu_summary_auto_download = 2131099920;
        public static final int menu_summary_download_wifi_only = 2131099921;
        public static final int menu_summary_external_player = 2131099922;
        public static final int menu_summary_headset = 2131099923;
        public static final int menu_summary_hide_summary = 2131099924;
        public static final int menu_summary_notify_new_episode = 2131099925;
        public static final int menu_summary_notify_when_live = 2131099926;
        public static final int menu_summary_streaming_timeout_disabled = 2131099927;
        public static final int menu_summary_use_external_browser = 2131099928;
        public static final int menu_title_auto_download = 2131099929;
        public static final int menu_title_download_wifi_only = 2131099930;
        public static final int menu_title_external_player = 2131099931;
        public static final int menu_title_headset = 2131099932;
        public static final int menu_title_hide_summuary = 2131099933;
        public static final int menu_title_notify_new_episode = 2131099934;
        public static final int menu_title_notify_when_live = 2131099935;
        public static final int menu_title_streaming_timeout_disabled = 2131099936;
        public static final int menu_title_use_external_browser = 2131099937;
        public static final int need_twitter = 2131099938;
        public static final int new_episode = 2131099939;
        /**
         * The news feed fields come in groups of five per index: encoding, key, name, opts and
         * url. Feed n's encoding is therefore 2131099940 plus 5 times (n minus 1). Worked for n
         * equal to 3: 2131099940 plus 10 gives 2131099950, matching news_feed_3_encoding, and
         * news_feed_3_url is four more at 2131099954.
         */
        public static final int news_feed_1_encoding = 2131099940;
        public static final int news_feed_1_key = 2131099941;
        public static final int news_feed_1_name = 2131099942;
        public static final int news_feed_1_opts = 2131099943;
        public static final int news_feed_1_url = 2131099944;
        public static final int news_feed_2_encoding = 2131099945;
        public static final int news_feed_2_key = 2131099946;
        public static final int news_feed_2_name = 2131099947;
        public static final int news_feed_2_opts = 2131099948;
        public static final int news_feed_2_url = 2131099949;
        public static final int news_feed_3_encoding = 2131099950;
        public static final int news_feed_3_key = 2131099951;
        public static final int news_feed_3_name = 2131099952;
        public static final int news_feed_3_opts = 2131099953;
        public static final int news_feed_3_url = 2131099954;
        public static final int news_feed_4_encoding = 2131099955;
        public static final int news_feed_4_key = 2131099956;
        public static final int news_feed_4_name = 2131099957;
        public static final int news_feed_4_opts = 2131099958;
        public static final int news_feed_4_url = 2131099959;
        public static final int news_feed_5_encoding = 2131099960;
        public static final int news_feed_5_key = 2131099961;
        public static final int news_feed_5_name = 2131099962;
        public static final int news_feed_5_opts = 2131099963;
        public static final int news_feed_5_url = 2131099964;
        /**
         * The no_ fields continue the run started by the news feed block. news_feed_5_url is
         * 2131099964, and no_email_or_text_message_applications_found is 2131099965. The remaining
         * lower-case names of this class continue to climb by one through you_might_like at
         * 2131100007, apart from breaks such as search_menu_title (2131099699).
         */
        public static final int no_email_or_text_message_applications_found = 2131099965;
        public static final int no_more_videos = 2131099966;
        public static final int no_storage = 2131099967;
        public static final int no_youtube_found = 2131099968;
        public static final int now_playing = 2131099969;
        public static final int okay = 2131099970;
        public static final int pause = 2131099971;
        public static final int play = 2131099972;
        public static final int please_wait = 2131099973;
        public static final int podcast_episodes = 2131099974;
        public static final int preparing_tweet = 2131099975;
        public static final int refresh = 2131099976;
        public static final int reset_playstate = 2131099977;
        public static final int retry = 2131099978;
        public static final int search_menu_title = 2131099699;
        public static final int set_sleep_timer = 2131099979;
        public static final int set_timer = 2131099980;
        public static final int settings = 2131099981;
        public static final int share_email = 2131099982;
        public static final int show_is_live = 2131099984;
        public static final int skip_back = 2131099985;
        public static final int skip_forward = 2131099986;
        public static final int sleep_timer = 2131099987;
        /**
         * status_bar_notification_info_overflow is 2131099700, in the low run beside the
         * exo_controls_ strings, not next to its listing neighbours sleep_timer (2131099987) and
         * stop (2131099988). IntegerRes has a field with the same leading name,
         * status_bar_notification_info_maxnum, which holds a value from a different range.
         */
        public static final int status_bar_notification_info_overflow = 2131099700;
        public static final int stop = 2131099988;
        public static final int store_picture_message = 2131099701;
        public static final int store_picture_title = 2131099702;
        public static final int streaming_bitrate = 2131099989;
        public static final int streaming_warning = 2131099990;
        public static final int tip1 = 2131099991;
        public static final int tip2 = 2131099992;
        public static final int tip2_title = 2131099993;
        public static final int tweet_podcast = 2131099994;
        public static final int tweet_video = 2131099995;
        public static final int twitter = 2131099996;
        public static final int unmark_completed = 2131099997;
        public static final int upgrade_cert = 2131099998;
        public static final int upgrade_package = 2131099999;
        public static final int upgrade_pro = 2131100000;
        /**
         * v7_preference_off and v7_preference_on are 2131100001 and 2131100002. The value just
         * before, upgrade_pro, is 2131100000. This is a round decimal, but the field is only one
         * more in the same run and marks no boundary between groups.
         */
        public static final int v7_preference_off = 2131100001;
        public static final int v7_preference_on = 2131100002;
        public static final int version = 2131100003;
        public static final int videos = 2131100004;
        public static final int view_show_notes = 2131100005;
        public static final int website = 2131100006;
        public static final int you_might_like = 2131100007;

        /**
         * Another empty public constructor. StringRes has only static fields, so a new StringRes()
         * object holds nothing. Reading StringRes.okay through an instance reference would
         * compile, but it would still read the static field and would not depend on the instance.
         */
        public StringRes() {
        }
    }

    /**
     * Exactly two fields, numberDownloadsQueued at 2131558400 and sleep_minutes at 2131558401.
     * Both are 65536 or more above every IntegerRes value shown, since
     * IntegerRes.status_bar_notification_info_maxnum is 2131492882 and 2131492882 plus 65518 gives
     * 2131558400.
     */
    public static final class Plurals {
        public static final int numberDownloadsQueued = 2131558400;
        public static final int sleep_minutes = 2131558401;

        /**
         * Empty public constructor. Like the other nested classes, Plurals is static, so creating
         * an instance needs no AppResources instance, and the object carries no data.
         */
        public Plurals() {
        }
    }

    /**
     * Seven fields, whose values rise by one in listing order from forum_fragment_context_menu at
     * 2131623936 to youtube_list_context_menu at 2131623942. The upper value leaves 15859705 below
     * the largest int, 2147483647. A literal above that limit fails to compile, and arithmetic
     * past it wraps to a negative number.
     */
    public static final class Menu {
        public static final int forum_fragment_context_menu = 2131623936;
        public static final int fragment_forum_menu = 2131623937;
        public static final int fragment_web_menu = 2131623938;
        public static final int podcast_list_activity_menu = 2131623939;
        public static final int podcast_list_context_menu = 2131623940;
        public static final int standard_menu = 2131623941;
        public static final int youtube_list_context_menu = 2131623942;

        /**
         * Empty public constructor. The class is static and final, so it can be created without an
         * AppResources object and cannot be extended.
         */
        public Menu() {
        }
    }

    /**
     * In Layout the listing order and the value order agree: going down the lines, the values
     * climb by one, starting from abc_action_bar_title_item at 2130903040. As a check,
     * youtube_list_footer, the 112th field, is 2130903040 plus 111, which gives 2130903151.
     * Inserting a field in the middle would break this pattern unless the later values are
     * renumbered.
     */
    public static final class Layout {
        public static final int abc_action_bar_title_item = 2130903040;
        public static final int abc_action_bar_up_container = 2130903041;
        public static final int abc_action_bar_view_list_nav_layout = 2130903042;
        public static final int abc_action_menu_item_layout = 2130903043;
        public static final int abc_action_menu_layout = 2130903044;
        public static final int abc_action_mode_bar = 2130903045;
        public static final int abc_action_mode_close_item_material = 2130903046;
        public static final int abc_activity_chooser_view = 2130903047;
        public static final int abc_activity_chooser_view_list_item = 2130903048;
        public static final int abc_alert_dialog_button_bar_material = 2130903049;
        public static final int abc_alert_dialog_material = 2130903050;
        public static final int abc_alert_dialog_title_material = 2130903051;
        public static final int abc_dialog_title_material = 2130903052;
        public static final int abc_expanded_menu_layout = 2130903053;
        public static final int abc_list_menu_item_checkbox = 2130903054;
        public static final int abc_list_menu_item_icon = 2130903055;
        public static final int abc_list_menu_item_layout = 2130903056;
        public static final int abc_list_menu_item_radio = 2130903057;
        public static final int abc_popup_menu_header_item_layout = 2130903058;
        public static final int abc_popup_menu_item_layout = 2130903059;
        public static final int abc_screen_content_include = 2130903060;
        public static final int abc_screen_simple = 2130903061;
        public static final int abc_screen_simple_overlay_action_mode = 2130903062;
        public static final int abc_screen_toolbar = 2130903063;
        public static final int abc_search_dropdown_item_icons_2line = 2130903064;
        public static final int abc_search_view = 2130903065;
        public static final int abc_select_dialog_material = 2130903066;
        /**
         * about_activity is the 28th field, so under the climb-by-one pattern its value is
         * 2130903040 plus 27, which gives 2130903067, as written. A position in the list can be
         * checked this way only inside Layout and the other classes where the values run unbroken.
         */
        public static final int about_activity = 2130903067;
        public static final int com_facebook_friendpickerfragment = 2130903068;
        public static final int com_facebook_login_activity_layout = 2130903069;
        public static final int com_facebook_picker_activity_circle_row = 2130903070;
        public static final int com_facebook_picker_checkbox = 2130903071;
        public static final int com_facebook_picker_image = 2130903072;
        public static final int com_facebook_picker_list_row = 2130903073;
        public static final int com_facebook_picker_list_section_header = 2130903074;
        public static final int com_facebook_picker_search_box = 2130903075;
        public static final int com_facebook_picker_title_bar = 2130903076;
        public static final int com_facebook_picker_title_bar_stub = 2130903077;
        public static final int com_facebook_placepickerfragment = 2130903078;
        public static final int com_facebook_placepickerfragment_list_row = 2130903079;
        public static final int com_facebook_search_bar_layout = 2130903080;
        public static final int com_facebook_tooltip_bubble = 2130903081;
        public static final int com_facebook_usersettingsfragment = 2130903082;
        /**
         * dialog_sleep_timer (2130903083) follows com_facebook_usersettingsfragment (2130903082)
         * because the names are compared character by character and "com" sorts before "dia". The
         * value follows by one, as elsewhere in this class.
         */
        public static final int dialog_sleep_timer = 2130903083;
        public static final int drawer_list_item = 2130903084;
        public static final int exo_playback_control_view = 2130903085;
        public static final int exo_simple_player_view = 2130903086;
        public static final int facebook_status_basic = 2130903087;
        public static final int facebook_status_photo = 2130903088;
        public static final int facebook_status_shared_story = 2130903089;
        public static final int facebook_status_unknown = 2130903090;
        public static final int fragment_item_title_date = 2130903091;
        public static final int fragment_playback = 2130903092;
        public static final int fragment_twitter = 2130903093;
        public static final int fragment_webview = 2130903094;
        public static final int hockeyapp_activity_expiry_info = 2130903095;
        public static final int hockeyapp_activity_feedback = 2130903096;
        public static final int hockeyapp_activity_login = 2130903097;
        public static final int hockeyapp_activity_update = 2130903098;
        public static final int hockeyapp_fragment_update = 2130903099;
        public static final int hockeyapp_view_feedback_message = 2130903100;
        public static final int iconified_list_item = 2130903101;
        public static final int item_row_listview_nativead = 2130903102;
        public static final int list = 2130903103;
        public static final int live_stream_header_row = 2130903104;
        public static final int main = 2130903105;
        public static final int main_activity = 2130903106;
        public static final int nav_drawer_nowplaying = 2130903107;
        public static final int nav_drawer_row = 2130903108;
        public static final int notifcation_new_episode = 2130903109;
        public static final int notifcation_now_playing = 2130903110;
        /**
         * notification_action at 2130903111 starts a group of notification_ layouts. Within it,
         * names like notification_template_big_media are followed by longer names with the same
         * start, such as notification_template_big_media_custom at 2130903117, because a prefix
         * sorts before its extensions.
         */
        public static final int notification_action = 2130903111;
        public static final int notification_action_tombstone = 2130903112;
        public static final int notification_live_on_air = 2130903113;
        public static final int notification_media_action = 2130903114;
        public static final int notification_media_cancel_action = 2130903115;
        public static final int notification_template_big_media = 2130903116;
        public static final int notification_template_big_media_custom = 2130903117;
        public static final int notification_template_big_media_narrow = 2130903118;
        public static final int notification_template_big_media_narrow_custom = 2130903119;
        public static final int notification_template_custom_big = 2130903120;
        public static final int notification_template_icon_group = 2130903121;
        public static final int notification_template_lines_media = 2130903122;
        public static final int notification_template_media = 2130903123;
        public static final int notification_template_media_custom = 2130903124;
        public static final int notification_template_part_chronometer = 2130903125;
        public static final int notification_template_part_time = 2130903126;
        public static final int podcast_descr_item_row = 2130903127;
        public static final int podcast_item_row = 2130903128;
        /**
         * preference through preference_widget_switch_compat hold 2130903129 to 2130903138. The
         * bare name preference comes first because it is a prefix of the others. Its value is one
         * above podcast_item_row (2130903128), the field before it.
         */
        public static final int preference = 2130903129;
        public static final int preference_category = 2130903130;
        public static final int preference_dialog_edittext = 2130903131;
        public static final int preference_dropdown = 2130903132;
        public static final int preference_information = 2130903133;
        public static final int preference_list_fragment = 2130903134;
        public static final int preference_recyclerview = 2130903135;
        public static final int preference_widget_checkbox = 2130903136;
        public static final int preference_widget_seekbar = 2130903137;
        public static final int preference_widget_switch_compat = 2130903138;
        public static final int recent_post_row = 2130903139;
        public static final int select_dialog_item_material = 2130903140;
        public static final int select_dialog_multichoice_material = 2130903141;
        public static final int select_dialog_singlechoice_material = 2130903142;
        public static final int shoutcast_activity = 2130903143;
        public static final int show_notes_activity = 2130903144;
        public static final int simplified_refreshable_feed_list_activity = 2130903145;
        public static final int support_simple_spinner_dropdown_item = 2130903146;
        public static final int tooltip = 2130903147;
        public static final int tweet = 2130903148;
        public static final int tweet_reply = 2130903149;
        public static final int youtube_item_row = 2130903150;
        public static final int youtube_list_footer = 2130903151;

        /**
         * Empty public constructor. Layout, like Style and the rest, keeps no per-object state, so
         * instances are interchangeable and are not needed to read any field.
         */
        public Layout() {
        }
    }

    /**
     * Nineteen fields, whose values rise by one in listing order from
     * abc_config_activityDefaultDur at 2131492864 to status_bar_notification_info_maxnum at
     * 2131492882: 2131492864 plus 18 gives 2131492882. The names describe integers, but each field
     * here is an identifier constant with its own fixed literal.
     */
    public static final class IntegerRes {
        public static final int abc_config_activityDefaultDur = 2131492864;
        public static final int abc_config_activityShortDur = 2131492865;
        public static final int cancel_button_image_alpha = 2131492866;
        /**
         * config_facebook_priority (2131492867), config_twitter_priority (2131492869) and
         * config_youtube_priority (2131492870) are separated by config_tooltipAnimTime
         * (2131492868). This is because "tooltip" sorts before "twitter", since 'o' comes before
         * 'w', so the three priority fields do not form one run.
         */
        public static final int config_facebook_priority = 2131492867;
        public static final int config_tooltipAnimTime = 2131492868;
        public static final int config_twitter_priority = 2131492869;
        public static final int config_youtube_priority = 2131492870;
        public static final int google_play_services_version = 2131492871;
        /**
         * news_feed_N_priority and news_feed_N_retain alternate, so feed n's priority is
         * 2131492872 plus 2 times (n minus 1), and its retain value is one more. Worked for n
         * equal to 5: 2131492872 plus 8 gives 2131492880 for news_feed_5_priority and 2131492881
         * for news_feed_5_retain, as listed.
         */
        public static final int news_feed_1_priority = 2131492872;
        public static final int news_feed_1_retain = 2131492873;
        public static final int news_feed_2_priority = 2131492874;
        public static final int news_feed_2_retain = 2131492875;
        public static final int news_feed_3_priority = 2131492876;
        public static final int news_feed_3_retain = 2131492877;
        public static final int news_feed_4_priority = 2131492878;
        public static final int news_feed_4_retain = 2131492879;
        public static final int news_feed_5_priority = 2131492880;
        public static final int news_feed_5_retain = 2131492881;
        public static final int status_bar_notification_info_maxnum = 2131492882;

        /**
         * Empty public constructor. An IntegerRes instance has no fields of its own, so two
         * instances are identical in content.
         */
        public IntegerRes() {
        }
    }

    /**
     * View and option identifiers, listed by character code of name, so the capitalised ALT to SYM
     * come first. Several names here match fields in other classes, such as menu_about, which only
     * Id declares, and title, text and stop. The enclosing class is what keeps them apart, as with
     * Id.stop versus Drawable.stop.
     */
    public static final class Id {
        /**
         * ALT, CTRL, FUNCTION, META, SHIFT and SYM take 2131427397 to 2131427402 in listing order.
         * They are listed before about_podcast_title because capitals (65 to 90) sort before
         * lower-case letters (97 to 122), and not because of their values, which sit mid-range.
         */
        public static final int ALT = 2131427397;
        public static final int CTRL = 2131427398;
        public static final int FUNCTION = 2131427399;
        public static final int META = 2131427400;
        public static final int SHIFT = 2131427401;
        public static final int SYM = 2131427402;
        public static final int about_podcast_title = 2131427474;
        public static final int about_view = 2131427473;
        /**
         * action0 (2131427570) is listed before action_bar because '0' (code 48) sorts before '_'
         * (code 95). Its value is 112 higher than action_bar's 2131427458, so it belongs
         * numerically to the notification group near action_container (2131427567).
         */
        public static final int action0 = 2131427570;
        public static final int action_bar = 2131427458;
        /**
         * action_bar_activity_content is 2131427328. This is 65536 above
         * Color.notification_action_color_filter (2131361792), matching the gap seen between the
         * first-looking values of neighbouring classes.
         */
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
        public static final int ad_body = 2131427554;
        public static final int add = 2131427385;
        public static final int adjust_height = 2131427395;
        public static final int adjust_width = 2131427396;
        public static final int adview = 2131427560;
        public static final int alertTitle = 2131427446;
        public static final int always = 2131427403;
        public static final int async = 2131427388;
        public static final int author_image = 2131427600;
        public static final int author_name = 2131427605;
        public static final int auto = 2131427411;
        public static final int beginning = 2131427392;
        public static final int bitrate = 2131427594;
        public static final int blocking = 2131427389;
        public static final int bottom = 2131427414;
        public static final int box_count = 2131427416;
        /**
         * button (2131427417), button1 (2131427505), buttonPanel (2131427433) and
         * button_add_response (2131427537) show the ordering rule. A prefix comes first, then '1'
         * (49), then 'P' (80), then '_' (95). Their values jump around in a spread of about 120.
         */
        public static final int button = 2131427417;
        public static final int button1 = 2131427505;
        public static final int buttonPanel = 2131427433;
        public static final int button_add_response = 2131427537;
        public static final int button_attachment = 2131427532;
        public static final int button_call_to_action = 2131427555;
        public static final int button_login = 2131427542;
        public static final int button_playpause = 2131427518;
        public static final int button_refresh = 2131427538;
        public static final int button_send = 2131427533;
        public static final int button_update = 2131427546;
        public static final int cancel_action = 2131427571;
        public static final int caption = 2131427513;
        public static final int category = 2131427592;
        public static final int center = 2131427419;
        public static final int checkbox = 2131427449;
        public static final int chronometer = 2131427579;
        public static final int collapseActionView = 2131427404;
        public static final int com_facebook_body_frame = 2131427495;
        public static final int com_facebook_button_xout = 2131427497;
        public static final int com_facebook_login_activity_progress_bar = 2131427479;
        public static final int com_facebook_picker_activity_circle = 2131427478;
        public static final int com_facebook_picker_checkbox = 2131427481;
        public static final int com_facebook_picker_checkbox_stub = 2131427485;
        public static final int com_facebook_picker_divider = 2131427489;
        public static final int com_facebook_picker_done_button = 2131427488;
        public static final int com_facebook_picker_image = 2131427482;
        public static final int com_facebook_picker_list_section_header = 2131427486;
        public static final int com_facebook_picker_list_view = 2131427477;
        public static final int com_facebook_picker_profile_pic_stub = 2131427483;
        public static final int com_facebook_picker_row_activity_circle = 2131427480;
        public static final int com_facebook_picker_search_text = 2131427494;
        public static final int com_facebook_picker_title = 2131427484;
        public static final int com_facebook_picker_title_bar = 2131427491;
        public static final int com_facebook_picker_title_bar_stub = 2131427490;
        public static final int com_facebook_picker_top_bar = 2131427487;
        public static final int com_facebook_search_bar_view = 2131427493;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131427499;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131427498;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131427496;
        public static final int com_facebook_usersettingsfragment_login_button = 2131427502;
        public static final int com_facebook_usersettingsfragment_logo_image = 2131427500;
        public static final int com_facebook_usersettingsfragment_profile_name = 2131427501;
        public static final int content = 2131427601;
        public static final int contentPanel = 2131427436;
        public static final int copyright = 2131427476;
        public static final int custom = 2131427443;
        public static final int customPanel = 2131427442;
        public static final int dark = 2131427412;
        public static final int date = 2131427515;
        public static final int decor_content_parent = 2131427456;
        public static final int default_activity_button = 2131427430;
        public static final int description = 2131427514;
        public static final int disableHome = 2131427374;
        public static final int download_percentage = 2131427586;
        public static final int drawer_layout = 2131427558;
        public static final int duration = 2131427607;
        public static final int edit_query = 2131427460;
        public static final int end = 2131427393;
        public static final int end_padder = 2131427585;
        /**
         * The fifteen exo_ ids from exo_artwork to exo_subtitles take 2131427332 to 2131427346,
         * rising by one down the listing. These names, such as exo_pause and exo_play, resemble
         * fields in Drawable and StringRes, but each class keeps its own values.
         */
        public static final int exo_artwork = 2131427332;
        public static final int exo_content_frame = 2131427333;
        public static final int exo_controller_placeholder = 2131427334;
        public static final int exo_duration = 2131427335;
        public static final int exo_ffwd = 2131427336;
        public static final int exo_next = 2131427337;
        public static final int exo_overlay = 2131427338;
        public static final int exo_pause = 2131427339;
        public static final int exo_play = 2131427340;
        public static final int exo_position = 2131427341;
        public static final int exo_prev = 2131427342;
        public static final int exo_progress = 2131427343;
        public static final int exo_rew = 2131427344;
        public static final int exo_shutter = 2131427345;
        public static final int exo_subtitles = 2131427346;
        public static final int expand_activities_button = 2131427428;
        public static final int expanded_menu = 2131427448;
        public static final int fill = 2131427364;
        public static final int fit = 2131427365;
        public static final int fixed_height = 2131427366;
        public static final int fixed_width = 2131427367;
        public static final int footer_loading = 2131427609;
        public static final int footer_text = 2131427608;
        public static final int forever = 2131427390;
        public static final int fragment_container = 2131427559;
        public static final int header_album_art = 2131427562;
        public static final int home = 2131427347;
        public static final int homeAsUp = 2131427375;
        public static final int icon = 2131427432;
        public static final int icon_frame = 2131427587;
        public static final int icon_group = 2131427584;
        public static final int icon_only = 2131427408;
        public static final int ifRoom = 2131427405;
        public static final int image = 2131427429;
        public static final int img_album_art = 2131427516;
        public static final int img_icon = 2131427552;
        public static final int info = 2131427580;
        public static final int inline = 2131427418;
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
        public static final int large = 2131427422;
        public static final int left = 2131427420;
        public static final int left_drawer = 2131427561;
        public static final int light = 2131427413;
        public static final int line1 = 2131427349;
        public static final int line3 = 2131427350;
        public static final int linearlayout_root_main = 2131427556;
        public static final int list = 2131427589;
        public static final int listMode = 2131427371;
        public static final int list_attachments = 2131427551;
        public static final int list_feedback_messages = 2131427539;
        public static final int list_item = 2131427431;
        public static final int media_actions = 2131427573;
        /**
         * The menu_ ids run from menu_share_item at 2131427610 to menu_exit at 2131427632, 23
         * fields for 23 consecutive values, though the listing order differs from the value order.
         * Several share a name with StringRes fields, for example menu_mark_all_read is 2131427613
         * here and 2131099917 in StringRes.
         */
        public static final int menu_about = 2131427625;
        public static final int menu_cancel_download = 2131427620;
        public static final int menu_contact_dev = 2131427629;
        public static final int menu_delete_all = 2131427617;
        public static final int menu_delete_item = 2131427619;
        public static final int menu_delete_old = 2131427616;
        public static final int menu_donate = 2131427627;
        public static final int menu_download_item = 2131427618;
        public static final int menu_email_log = 2131427630;
        public static final int menu_exit = 2131427632;
        public static final int menu_launch_item = 2131427621;
        public static final int menu_mark_all_read = 2131427613;
        public static final int menu_mark_all_unread = 2131427614;
        public static final int menu_mark_completed = 2131427611;
        public static final int menu_play_app = 2131427628;
        public static final int menu_reset = 2131427623;
        public static final int menu_settings = 2131427631;
        public static final int menu_share_item = 2131427610;
        public static final int menu_share_web = 2131427615;
        public static final int menu_show_notes = 2131427622;
        public static final int menu_sleep_timer = 2131427626;
        public static final int menu_unmark_completed = 2131427612;
        public static final int menu_website = 2131427624;
        public static final int message = 2131427509;
        public static final int middle = 2131427394;
        public static final int multiply = 2131427380;
        public static final int name = 2131427507;
        public static final int nav_now_playing_title = 2131427564;
        public static final int navigation_text = 2131427565;
        public static final int never = 2131427406;
        public static final int none = 2131427368;
        public static final int normal = 2131427372;
        public static final int notification_background = 2131427581;
        public static final int notification_download_service = 2131427352;
        public static final int notification_download_service_error = 2131427353;
        public static final int notification_main_column = 2131427576;
        public static final int notification_main_column_container = 2131427575;
        public static final int notification_new_episode = 2131427354;
        public static final int notification_playback_error = 2131427355;
        public static final int notification_playback_service = 2131427356;
        public static final int notifcation_on_air = 2131427351;
        public static final int parentPanel = 2131427435;
        public static final int pause_divider = 2131427596;
        public static final int picker_subtitle = 2131427492;
        public static final int picture = 2131427508;
        /**
         * playback_position (2131427563) and post_time (2131427506) are listed together by name,
         * but their values differ by 57. Lookups must use the named field rather than any nearby
         * number.
         */
        public static final int playback_position = 2131427563;
        public static final int post_time = 2131427506;
        public static final int progress_circular = 2131427357;
        public static final int progress_horizontal = 2131427358;
        public static final int radio = 2131427451;
        public static final int replied_to_author_image = 2131427604;
        public static final int replied_to_author_name = 2131427602;
        public static final int replied_to_content = 2131427603;
        public static final int right = 2131427421;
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
        public static final int seek = 2131427521;
        public static final int seek_forward = 2131427519;
        public static final int seek_reverse = 2131427517;
        public static final int seekbar = 2131427504;
        public static final int seekbar_value = 2131427590;
        public static final int select_dialog_listview = 2131427472;
        public static final int shared_story = 2131427510;
        public static final int shared_story_image = 2131427511;
        public static final int shared_story_name = 2131427512;
        public static final int shortcut = 2131427450;
        public static final int show_notes = 2131427597;
        public static final int showCustom = 2131427376;
        public static final int showHome = 2131427377;
        public static final int showTitle = 2131427378;
        public static final int shoutcast_fragment = 2131427593;
        public static final int sleep_time_text = 2131427503;
        public static final int small = 2131427423;
        public static final int spacer = 2131427434;
        public static final int spinner = 2131427588;
        public static final int split_action_bar = 2131427359;
        public static final int src_atop = 2131427382;
        public static final int src_in = 2131427383;
        public static final int src_over = 2131427384;
        public static final int standard = 2131427409;
        public static final int status_bar_latest_event_content = 2131427572;
        /**
         * Id.stop is 2131427595, StringRes.stop is 2131099988 and Drawable.stop is 2130837722.
         * Three fields share one name with three unrelated values, so the enclosing class decides
         * which resource is meant.
         */
        public static final int stop = 2131427595;
        public static final int submenuarrow = 2131427452;
        public static final int submit_area = 2131427469;
        public static final int surface_view = 2131427369;
        public static final int swipe_container = 2131427598;
        public static final int switchWidget = 2131427591;
        public static final int tabMode = 2131427373;
        /**
         * text is 2131427360 and text2 is 2131427361, consecutive values, while text1 between them
         * in the listing is 2131427553. Code that gets the second line by adding one to text gets
         * text2. Code that expects text1 to be next gets neither.
         */
        public static final int text = 2131427360;
        public static final int text1 = 2131427553;
        public static final int text2 = 2131427361;
        public static final int text_headline = 2131427540;
        public static final int texture_view = 2131427370;
        public static final int textSpacerNoButtons = 2131427440;
        public static final int textSpacerNoTitle = 2131427439;
        public static final int time = 2131427578;
        public static final int time_offset = 2131427520;
        /**
         * title (2131427362) follows text2 (2131427361) by value and is followed by up
         * (2131427363). This places it among the low values beside exo_ and line1, not near
         * alertTitle (2131427446) or label_title (2131427544).
         */
        public static final int title = 2131427362;
        public static final int titleDividerNoCustom = 2131427447;
        public static final int title_template = 2131427445;
        public static final int toolbar = 2131427557;
        public static final int top = 2131427415;
        public static final int topPanel = 2131427444;
        public static final int track_duration = 2131427522;
        public static final int tweet_time = 2131427599;
        public static final int uniform = 2131427386;
        public static final int unread_count = 2131427566;
        public static final int up = 2131427363;
        public static final int useLogo = 2131427379;
        public static final int version_string = 2131427475;
        public static final int view_header = 2131427543;
        public static final int web_update_details = 2131427547;
        public static final int webview = 2131427523;
        public static final int wide = 2131427410;
        public static final int withText = 2131427407;
        public static final int wrap_content = 2131427387;
        public static final int wrapper_attachments = 2131427531;
        public static final int wrapper_feedback = 2131427526;
        public static final int wrapper_feedback_scroll = 2131427525;
        public static final int wrapper_messages = 2131427534;
        public static final int wrapper_messages_buttons = 2131427536;
        public static final int youtube_image = 2131427606;

        /**
         * Empty public constructor. The Id class holds only static constants, so nothing about an
         * instance affects any value read through it.
         */
        public Id() {
        }
    }

    /**
     * Image identifiers, listed by character code of name. From ab_bottom_solid_dark_droidcatcher
     * at 2130837504, the values mostly climb by one down the listing. A few fields carry values
     * from past the end of that climb, so a field's value cannot be inferred from its position in
     * the list.
     */
    public static final class Drawable {
        /**
         * The four ab_ entries are 2130837504 to 2130837507. 2130837504 plus 65536 gives
         * 2130903040, which is Layout.abc_action_bar_title_item, so Drawable and Layout values do
         * not overlap at their starting points.
         */
        public static final int ab_bottom_solid_dark_droidcatcher = 2130837504;
        public static final int ab_solid_dark_droidcatcher = 2130837505;
        public static final int ab_stacked_solid_dark_droidcatcher = 2130837506;
        public static final int ab_transparent_dark_droidcatcher = 2130837507;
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
         * album_cover is followed by album_cover_2 to album_cover_5 because the bare name is a
         * prefix of the others. The values run from 2130837591 to 2130837595, so album_cover_n is
         * 2130837591 plus (n minus 1) for n from 2 to 5.
         */
        public static final int album_cover = 2130837591;
        public static final int album_cover_2 = 2130837592;
        public static final int album_cover_3 = 2130837593;
        public static final int album_cover_4 = 2130837594;
        public static final int album_cover_5 = 2130837595;
        public static final int app_icon = 2130837596;
        public static final int bg_player_pressed = 2130837597;
        public static final int button_background = 2130837598;
        public static final int button_fast_forward = 2130837599;
        public static final int button_rewind = 2130837600;
        public static final int button_selector = 2130837601;
        public static final int button_seperator = 2130837602;
        public static final int com_facebook_button_blue = 2130837603;
        public static final int com_facebook_button_blue_focused = 2130837604;
        public static final int com_facebook_button_blue_normal = 2130837605;
        public static final int com_facebook_button_blue_pressed = 2130837606;
        public static final int com_facebook_button_check = 2130837607;
        public static final int com_facebook_button_check_off = 2130837608;
        public static final int com_facebook_button_check_on = 2130837609;
        public static final int com_facebook_button_grey_focused = 2130837610;
        public static final int com_facebook_button_grey_normal = 2130837611;
        public static final int com_facebook_button_grey_pressed = 2130837612;
        public static final int com_facebook_button_like = 2130837613;
        public static final int com_facebook_button_like_background = 2130837614;
        public static final int com_facebook_button_like_background_selected = 2130837615;
        public static final int com_facebook_button_like_icon = 2130837616;
        public static final int com_facebook_button_like_icon_selected = 2130837617;
        public static final int com_facebook_button_like_pressed = 2130837618;
        public static final int com_facebook_button_like_selected = 2130837619;
        public static final int com_facebook_close = 2130837620;
        public static final int com_facebook_inverse_icon = 2130837621;
        public static final int com_facebook_list_divider = 2130837622;
        public static final int com_facebook_list_section_header_background = 2130837623;
        public static final int com_facebook_loginbutton_silver = 2130837624;
        public static final int com_facebook_logo = 2130837625;
        /**
         * This field is out of step with its neighbours. com_facebook_logo is 2130837625 and
         * com_facebook_picker_item_background is 2130837626, while this entry between them is
         * 2130837736. The climb-by-one pattern of the surrounding lines resumes as if this line
         * were not there.
         */
        public static final int com_facebook_picker_default_separator_color = 2130837736;
        public static final int com_facebook_picker_item_background = 2130837626;
        public static final int com_facebook_picker_list_focused = 2130837627;
        public static final int com_facebook_picker_list_longpressed = 2130837628;
        public static final int com_facebook_picker_list_pressed = 2130837629;
        public static final int com_facebook_picker_list_selector = 2130837630;
        public static final int com_facebook_picker_list_selector_background_transition = 2130837631;
        public static final int com_facebook_picker_list_selector_disabled = 2130837632;
        public static final int com_facebook_picker_magnifier = 2130837633;
        public static final int com_facebook_picker_top_button = 2130837634;
        public static final int com_facebook_place_default_icon = 2130837635;
        public static final int com_facebook_profile_default_icon = 2130837636;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837637;
        public static final int com_facebook_profile_picture_blank_square = 2130837638;
        public static final int com_facebook_tooltip_black_background = 2130837639;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837640;
        public static final int com_facebook_tooltip_black_topnub = 2130837641;
        public static final int com_facebook_tooltip_black_xout = 2130837642;
        public static final int com_facebook_tooltip_blue_background = 2130837643;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837644;
        public static final int com_facebook_tooltip_blue_topnub = 2130837645;
        public static final int com_facebook_tooltip_blue_xout = 2130837646;
        public static final int com_facebook_top_background = 2130837647;
        public static final int com_facebook_top_button = 2130837648;
        public static final int com_facebook_usersettingsfragment_background_gradient = 2130837649;
        public static final int common_full_open_on_phone = 2130837650;
        public static final int common_google_signin_btn_icon_dark = 2130837651;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837652;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837653;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837654;
        public static final int common_google_signin_btn_icon_disabled = 2130837655;
        public static final int common_google_signin_btn_icon_light = 2130837656;
        public static final int common_google_signin_btn_icon_light_focused = 2130837657;
        public static final int common_google_signin_btn_icon_light_normal = 2130837658;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837659;
        public static final int common_google_signin_btn_text_dark = 2130837660;
        public static final int common_google_signin_btn_text_dark_focused = 2130837661;
        public static final int common_google_signin_btn_text_dark_normal = 2130837662;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837663;
        public static final int common_google_signin_btn_text_disabled = 2130837664;
        public static final int common_google_signin_btn_text_light = 2130837665;
        public static final int common_google_signin_btn_text_light_focused = 2130837666;
        public static final int common_google_signin_btn_text_light_normal = 2130837667;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837668;
        public static final int dc_listview_selector = 2130837669;
        public static final int drawer_shadow = 2130837670;
        public static final int exo_controls_fastforward = 2130837671;
        public static final int exo_controls_next = 2130837672;
        public static final int exo_controls_pause = 2130837673;
        public static final int exo_controls_play = 2130837674;
        public static final int exo_controls_previous = 2130837675;
        public static final int exo_controls_rewind = 2130837676;
        public static final int exo_edit_mode_logo = 2130837677;
        public static final int feed_icon = 2130837678;
        public static final int googleg_disabled_color_18 = 2130837679;
        public static final int googleg_standard_color_18 = 2130837680;
        public static final int header_background = 2130837681;
        public static final int hockeyapp_btn_background = 2130837682;
        public static final int ic_drawer = 2130837683;
        public static final int ic_ff = 2130837684;
        public static final int ic_launcher = 2130837685;
        public static final int ic_menu_clock = 2130837686;
        public static final int ic_menu_delete = 2130837687;
        public static final int ic_menu_refresh = 2130837688;
        public static final int ic_pause = 2130837689;
        public static final int ic_play = 2130837690;
        public static final int ic_rr = 2130837691;
        public static final int ic_stat_play = 2130837692;
        public static final int ic_stop = 2130837693;
        public static final int list_focused_dark_droidcatcher = 2130837694;
        public static final int megaphone_icon = 2130837695;
        public static final int menu_dropdown_panel_dark_droidcatcher = 2130837696;
        public static final int menu_hardkey_panel_dark_droidcatcher = 2130837697;
        public static final int notification_action_background = 2130837698;
        public static final int notification_bg = 2130837699;
        public static final int notification_bg_low = 2130837700;
        public static final int notification_bg_low_normal = 2130837701;
        public static final int notification_bg_low_pressed = 2130837702;
        public static final int notification_bg_normal = 2130837703;
        public static final int notification_bg_normal_pressed = 2130837704;
        public static final int notification_icon_background = 2130837705;
        /**
         * notification_template_icon_bg (2130837737) and notification_template_icon_low_bg
         * (2130837738) also sit outside the local climb. notification_icon_background is
         * 2130837705 and notification_tile_bg is 2130837706, so these two lines carry the
         * highest-looking Drawable values, above youtube_icon at 2130837735.
         */
        public static final int notification_template_icon_bg = 2130837737;
        public static final int notification_template_icon_low_bg = 2130837738;
        public static final int notification_tile_bg = 2130837706;
        public static final int notify_panel_notification_icon_bg = 2130837707;
        /**
         * Drawable.pause, play and stop have the same names as entries in StringRes. Each class
         * gives its own value, for example StringRes.play is 2131099972 while Drawable.play is
         * 2130837709.
         */
        public static final int pause = 2130837708;
        /**
         * A static import on demand of both StringRes and Drawable makes the simple name play
         * ambiguous, and the compiler rejects an unqualified use of it. Code that imports both
         * must write Drawable.play or StringRes.play, and the same holds for pause and stop.
         */
        public static final int play = 2130837709;
        public static final int podcast_icon = 2130837710;
        public static final int pressed_background_dark_droidcatcher = 2130837711;
        public static final int progress_bg_dark_droidcatcher = 2130837712;
        public static final int progress_horizontal_dark_droidcatcher = 2130837713;
        public static final int progress_primary_dark_droidcatcher = 2130837714;
        public static final int progress_secondary_dark_droidcatcher = 2130837715;
        public static final int selectable_background_dark_droidcatcher = 2130837716;
        public static final int spinner_ab_default_dark_droidcatcher = 2130837717;
        public static final int spinner_ab_disabled_dark_droidcatcher = 2130837718;
        public static final int spinner_ab_focused_dark_droidcatcher = 2130837719;
        public static final int spinner_ab_pressed_dark_droidcatcher = 2130837720;
        public static final int spinner_background_ab_dark_droidcatcher = 2130837721;
        public static final int stop = 2130837722;
        public static final int tab_indicator_ab_dark_droidcatcher = 2130837723;
        public static final int tab_selected_dark_droidcatcher = 2130837724;
        public static final int tab_selected_focused_dark_droidcatcher = 2130837725;
        public static final int tab_selected_pressed_dark_droidcatcher = 2130837726;
        public static final int tab_unselected_focused_dark_droidcatcher = 2130837727;
        public static final int tab_unselected_pressed_dark_droidcatcher = 2130837728;
        public static final int tooltip_frame_dark = 2130837729;
        public static final int tooltip_frame_light = 2130837730;
        /**
         * twitter_icon (2130837731), upgrade_ad (2130837732), wallpaper (2130837733),
         * youtube_default (2130837734) and youtube_icon (2130837735) end the listing, climbing by
         * one, with no gap before the out-of-step values 2130837736 to 2130837738 used earlier.
         */
        public static final int twitter_icon = 2130837731;
        public static final int upgrade_ad = 2130837732;
        public static final int wallpaper = 2130837733;
        public static final int youtube_default = 2130837734;
        public static final int youtube_icon = 2130837735;

        /**
         * Empty public constructor. A Drawable instance holds nothing, so calling it has no effect
         * beyond allocating an empty object.
         */
        public Drawable() {
        }
    }

    /**
     * Size identifiers, listed by character code of name. The lowest-looking values belong to
     * fields that sort late. For example, abc_alert_dialog_button_bar_height is 2131165184 but
     * abc_action_bar_content_inset_material, listed earlier, is 2131165208. Listing order is no
     * guide to numeric order here.
     */
    public static final class Dimen {
        public static final int abc_action_bar_content_inset_material = 2131165208;
        public static final int abc_action_bar_content_inset_with_nav = 2131165209;
        /**
         * abc_action_bar_default_height_material is 2131165197, directly after
         * shoutcast_portrait_player_controls_height at 2131165196. The numeric run from 2131165184
         * to 2131165200 mixes fields from across the alphabet, including
         * abc_text_size_subtitle_material_toolbar at 2131165199.
         */
        public static final int abc_action_bar_default_height_material = 2131165197;
        public static final int abc_action_bar_default_padding_end_material = 2131165210;
        public static final int abc_action_bar_default_padding_start_material = 2131165211;
        public static final int abc_action_bar_elevation_material = 2131165221;
        public static final int abc_action_bar_icon_vertical_padding_material = 2131165222;
        public static final int abc_action_bar_overflow_padding_end_material = 2131165223;
        public static final int abc_action_bar_overflow_padding_start_material = 2131165224;
        public static final int abc_action_bar_progress_bar_size = 2131165198;
        public static final int abc_action_bar_stacked_max_height = 2131165225;
        public static final int abc_action_bar_stacked_tab_max_width = 2131165226;
        public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165227;
        public static final int abc_action_bar_subtitle_top_margin_material = 2131165228;
        public static final int abc_action_button_min_height_material = 2131165229;
        public static final int abc_action_button_min_width_material = 2131165230;
        public static final int abc_action_button_min_width_overflow_material = 2131165231;
        public static final int abc_alert_dialog_button_bar_height = 2131165184;
        public static final int abc_button_inset_horizontal_material = 2131165232;
        public static final int abc_button_inset_vertical_material = 2131165233;
        public static final int abc_button_padding_horizontal_material = 2131165234;
        public static final int abc_button_padding_vertical_material = 2131165235;
        public static final int abc_cascading_menus_min_smallest_width = 2131165236;
        public static final int abc_config_prefDialogWidth = 2131165201;
        public static final int abc_control_corner_material = 2131165237;
        public static final int abc_control_inset_material = 2131165238;
        public static final int abc_control_padding_material = 2131165239;
        public static final int abc_dialog_fixed_height_major = 2131165202;
        public static final int abc_dialog_fixed_height_minor = 2131165203;
        public static final int abc_dialog_fixed_width_major = 2131165204;
        public static final int abc_dialog_fixed_width_minor = 2131165205;
        public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165240;
        public static final int abc_dialog_list_padding_top_no_title = 2131165241;
        public static final int abc_dialog_min_width_major = 2131165206;
        public static final int abc_dialog_min_width_minor = 2131165207;
        public static final int abc_dialog_padding_material = 2131165242;
        public static final int abc_dialog_padding_top_material = 2131165243;
        public static final int abc_dialog_title_divider_material = 2131165244;
        public static final int abc_disabled_alpha_material_dark = 2131165245;
        public static final int abc_disabled_alpha_material_light = 2131165246;
        public static final int abc_dropdownitem_icon_width = 2131165247;
        public static final int abc_dropdownitem_text_padding_left = 2131165248;
        public static final int abc_dropdownitem_text_padding_right = 2131165249;
        public static final int abc_edit_text_inset_bottom_material = 2131165250;
        public static final int abc_edit_text_inset_horizontal_material = 2131165251;
        public static final int abc_edit_text_inset_top_material = 2131165252;
        public static final int abc_floating_window_z = 2131165253;
        public static final int abc_list_item_padding_horizontal_material = 2131165254;
        public static final int abc_panel_menu_list_width = 2131165255;
        public static final int abc_progress_bar_height_material = 2131165256;
        public static final int abc_search_view_preferred_height = 2131165257;
        public static final int abc_search_view_preferred_width = 2131165258;
        public static final int abc_seekbar_track_background_height_material = 2131165259;
        public static final int abc_seekbar_track_progress_height_material = 2131165260;
        public static final int abc_select_dialog_padding_start_material = 2131165261;
        public static final int abc_switch_padding = 2131165216;
        public static final int abc_text_size_body_1_material = 2131165262;
        public static final int abc_text_size_body_2_material = 2131165263;
        public static final int abc_text_size_button_material = 2131165264;
        public static final int abc_text_size_caption_material = 2131165265;
        public static final int abc_text_size_display_1_material = 2131165266;
        public static final int abc_text_size_display_2_material = 2131165267;
        public static final int abc_text_size_display_3_material = 2131165268;
        public static final int abc_text_size_display_4_material = 2131165269;
        public static final int abc_text_size_headline_material = 2131165270;
        public static final int abc_text_size_large_material = 2131165271;
        public static final int abc_text_size_medium_material = 2131165272;
        public static final int abc_text_size_menu_header_material = 2131165273;
        public static final int abc_text_size_menu_material = 2131165274;
        public static final int abc_text_size_small_material = 2131165275;
        public static final int abc_text_size_subhead_material = 2131165276;
        public static final int abc_text_size_subtitle_material_toolbar = 2131165199;
        public static final int abc_text_size_title_material = 2131165277;
        public static final int abc_text_size_title_material_toolbar = 2131165200;
        public static final int com_facebook_likeboxcountview_border_radius = 2131165278;
        public static final int com_facebook_likeboxcountview_border_width = 2131165279;
        public static final int com_facebook_likeboxcountview_caret_height = 2131165280;
        public static final int com_facebook_likeboxcountview_caret_width = 2131165281;
        public static final int com_facebook_likeboxcountview_text_padding = 2131165282;
        public static final int com_facebook_likeboxcountview_text_size = 2131165283;
        public static final int com_facebook_likebutton_compound_drawable_padding = 2131165284;
        public static final int com_facebook_likebutton_padding_bottom = 2131165285;
        public static final int com_facebook_likebutton_padding_left = 2131165286;
        public static final int com_facebook_likebutton_padding_right = 2131165287;
        public static final int com_facebook_likebutton_padding_top = 2131165288;
        public static final int com_facebook_likebutton_text_size = 2131165289;
        public static final int com_facebook_likeview_edge_padding = 2131165290;
        public static final int com_facebook_likeview_internal_padding = 2131165291;
        public static final int com_facebook_likeview_text_size = 2131165292;
        public static final int com_facebook_loginview_compound_drawable_padding = 2131165293;
        public static final int com_facebook_loginview_padding_bottom = 2131165294;
        public static final int com_facebook_loginview_padding_left = 2131165295;
        public static final int com_facebook_loginview_padding_right = 2131165296;
        public static final int com_facebook_loginview_padding_top = 2131165297;
        public static final int com_facebook_loginview_text_size = 2131165298;
        public static final int com_facebook_picker_divider_width = 2131165185;
        public static final int com_facebook_picker_place_image_size = 2131165299;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131165300;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131165301;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131165302;
        public static final int com_facebook_tooltip_horizontal_padding = 2131165303;
        public static final int com_facebook_usersettingsfragment_profile_picture_height = 2131165304;
        public static final int com_facebook_usersettingsfragment_profile_picture_width = 2131165305;
        public static final int compat_button_inset_horizontal_material = 2131165306;
        public static final int compat_button_inset_vertical_material = 2131165307;
        public static final int compat_button_padding_horizontal_material = 2131165308;
        public static final int compat_button_padding_vertical_material = 2131165309;
        public static final int compat_control_corner_material = 2131165310;
        public static final int disabled_alpha_material_dark = 2131165311;
        public static final int disabled_alpha_material_light = 2131165312;
        public static final int exo_media_button_height = 2131165313;
        public static final int exo_media_button_width = 2131165314;
        public static final int fastscroll_default_thickness = 2131165315;
        public static final int fastscroll_margin = 2131165316;
        public static final int fastscroll_minimum_range = 2131165317;
        public static final int highlight_alpha_material_colored = 2131165318;
        public static final int highlight_alpha_material_dark = 2131165319;
        public static final int highlight_alpha_material_light = 2131165320;
        public static final int hint_alpha_material_dark = 2131165321;
        public static final int hint_alpha_material_light = 2131165322;
        public static final int hint_pressed_alpha_material_dark = 2131165323;
        public static final int hint_pressed_alpha_material_light = 2131165324;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165325;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165326;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165327;
        public static final int notification_action_icon_size = 2131165328;
        public static final int notification_action_text_size = 2131165329;
        public static final int notification_big_circle_margin = 2131165330;
        public static final int notification_content_margin_start = 2131165217;
        public static final int notification_large_icon_height = 2131165331;
        public static final int notification_large_icon_width = 2131165332;
        public static final int notification_main_column_padding_top = 2131165218;
        public static final int notification_media_narrow_margin = 2131165219;
        public static final int notification_right_icon_size = 2131165333;
        public static final int notification_right_side_padding_top = 2131165215;
        public static final int notification_small_icon_background_padding = 2131165334;
        public static final int notification_small_icon_size_as_large = 2131165335;
        public static final int notification_subtext_size = 2131165336;
        public static final int notification_top_pad = 2131165337;
        public static final int notification_top_pad_large_text = 2131165338;
        /**
         * The seven player_ fields run from player_landscape_album_art_width at 2131165186 to
         * player_portrait_seekbar_width at 2131165192. The shoutcast_ fields after them are split:
         * four take 2131165193 to 2131165196, while shoutcast_landscape_button_height is
         * 2131165343 and shoutcast_landscape_content_height is 2131165214.
         */
        public static final int player_landscape_album_art_width = 2131165186;
        public static final int player_landscape_duration_text_size = 2131165187;
        public static final int player_landscape_seekbar_width = 2131165188;
        public static final int player_portrait_button_height = 2131165189;
        public static final int player_portrait_button_width = 2131165190;
        public static final int player_portrait_player_controls_height = 2131165191;
        public static final int player_portrait_seekbar_width = 2131165192;
        public static final int preference_icon_minWidth = 2131165339;
        public static final int preference_seekbar_padding_end = 2131165340;
        public static final int preference_seekbar_padding_start = 2131165341;
        public static final int preference_seekbar_value_width = 2131165342;
        public static final int shoutcast_landscape_album_art_width = 2131165193;
        public static final int shoutcast_landscape_button_height = 2131165343;
        public static final int shoutcast_landscape_content_height = 2131165214;
        public static final int shoutcast_player_controls_height = 2131165220;
        public static final int shoutcast_portrait_button_height = 2131165194;
        public static final int shoutcast_portrait_button_width = 2131165195;
        public static final int shoutcast_portrait_player_controls_height = 2131165196;
        public static final int tooltip_corner_radius = 2131165344;
        public static final int tooltip_horizontal_padding = 2131165345;
        public static final int tooltip_margin = 2131165346;
        public static final int tooltip_precise_anchor_extra_offset = 2131165347;
        public static final int tooltip_precise_anchor_threshold = 2131165348;
        public static final int tooltip_vertical_padding = 2131165349;
        public static final int tooltip_y_offset_non_touch = 2131165350;
        public static final int tooltip_y_offset_touch = 2131165351;
        /**
         * youtube_thumbnail_height (2131165212) and youtube_thumbnail_width (2131165213) are
         * consecutive. They follow abc_action_bar_default_padding_start_material (2131165211), and
         * not tooltip_y_offset_touch (2131165351), which comes before them in the listing.
         */
        public static final int youtube_thumbnail_height = 2131165212;
        public static final int youtube_thumbnail_width = 2131165213;

        /**
         * Empty public constructor. Dimen has only static fields, so all Dimen objects are
         * equivalent and none is needed to read a value.
         */
        public Dimen() {
        }
    }

    /**
     * Colour identifiers, listed by character code of name. notification_action_color_filter holds
     * 2131361792 and abc_input_method_navigation_guard holds 2131361793, far apart in the listing
     * but adjacent in value. The selector-style entries such as abc_tint_default sit higher, from
     * 2131361947 upward.
     */
    public static final class Color {
        public static final int abc_background_cache_hint_selector_material_dark = 2131361947;
        public static final int abc_background_cache_hint_selector_material_light = 2131361948;
        public static final int abc_btn_colored_borderless_text_material = 2131361949;
        public static final int abc_btn_colored_text_material = 2131361950;
        public static final int abc_color_highlight_material = 2131361951;
        public static final int abc_hint_foreground_material_dark = 2131361952;
        public static final int abc_hint_foreground_material_light = 2131361953;
        public static final int abc_input_method_navigation_guard = 2131361793;
        public static final int abc_primary_text_disable_only_material_dark = 2131361954;
        public static final int abc_primary_text_disable_only_material_light = 2131361955;
        public static final int abc_primary_text_material_dark = 2131361956;
        public static final int abc_primary_text_material_light = 2131361957;
        /**
         * abc_search_url_text is 2131361958 while its _normal, _pressed and _selected forms are
         * 2131361794 to 2131361796. The plain name is therefore 162 to 164 above its suffixed
         * siblings, so its value cannot be derived from theirs.
         */
        public static final int abc_search_url_text = 2131361958;
        public static final int abc_search_url_text_normal = 2131361794;
        public static final int abc_search_url_text_pressed = 2131361795;
        public static final int abc_search_url_text_selected = 2131361796;
        public static final int abc_secondary_text_material_dark = 2131361959;
        public static final int abc_secondary_text_material_light = 2131361960;
        public static final int abc_tint_btn_checkable = 2131361961;
        public static final int abc_tint_default = 2131361962;
        public static final int abc_tint_edittext = 2131361963;
        public static final int abc_tint_seek_thumb = 2131361964;
        public static final int abc_tint_spinner = 2131361965;
        public static final int abc_tint_switch_track = 2131361966;
        public static final int accent_material_dark = 2131361797;
        public static final int accent_material_light = 2131361798;
        public static final int background_floating_material_dark = 2131361799;
        public static final int background_floating_material_light = 2131361800;
        public static final int background_material_dark = 2131361801;
        public static final int background_material_light = 2131361802;
        /**
         * blue100 to blue900 take 2131361803 to 2131361811, one per step of 100 in the name. For
         * example, blue500 is 2131361807, which is 2131361803 plus 4. Shades not listed here have
         * no field, so no value can be computed for them.
         */
        public static final int blue100 = 2131361803;
        public static final int blue200 = 2131361804;
        public static final int blue300 = 2131361805;
        public static final int blue400 = 2131361806;
        public static final int blue500 = 2131361807;
        public static final int blue600 = 2131361808;
        public static final int blue700 = 2131361809;
        public static final int blue800 = 2131361810;
        public static final int blue900 = 2131361811;
        public static final int bluegrey100 = 2131361812;
        public static final int bluegrey200 = 2131361813;
        public static final int bluegrey300 = 2131361814;
        public static final int bluegrey400 = 2131361815;
        /**
         * bluegrey50 comes after bluegrey400 and before bluegrey500 because names are compared as
         * text. '5' (53) beats '4' (52), and "50" is a prefix of "500". Its value, 2131361816,
         * fits that place exactly, between bluegrey400 at 2131361815 and bluegrey500 at
         * 2131361817.
         */
        public static final int bluegrey50 = 2131361816;
        public static final int bluegrey500 = 2131361817;
        public static final int bluegrey600 = 2131361818;
        public static final int bluegrey700 = 2131361819;
        public static final int bluegrey800 = 2131361820;
        public static final int bluegrey900 = 2131361821;
        public static final int bright_foreground_disabled_material_dark = 2131361822;
        public static final int bright_foreground_disabled_material_light = 2131361823;
        public static final int bright_foreground_inverse_material_dark = 2131361824;
        public static final int bright_foreground_inverse_material_light = 2131361825;
        public static final int bright_foreground_material_dark = 2131361826;
        public static final int bright_foreground_material_light = 2131361827;
        public static final int bright_text_dark_focused = 2131361967;
        public static final int brown500 = 2131361828;
        public static final int brown800 = 2131361829;
        public static final int brown900 = 2131361830;
        public static final int button_material_dark = 2131361831;
        public static final int button_material_light = 2131361832;
        public static final int com_facebook_blue = 2131361833;
        public static final int com_facebook_likeboxcountview_border_color = 2131361834;
        public static final int com_facebook_likeboxcountview_text_color = 2131361835;
        public static final int com_facebook_likebutton_text_color = 2131361836;
        public static final int com_facebook_likeview_text_color = 2131361837;
        public static final int com_facebook_loginview_text_color = 2131361838;
        public static final int com_facebook_picker_search_bar_background = 2131361839;
        public static final int com_facebook_picker_search_bar_text = 2131361840;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color = 2131361841;
        public static final int com_facebook_usersettingsfragment_connected_text_color = 2131361842;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color = 2131361843;
        public static final int common_google_signin_btn_text_dark = 2131361968;
        public static final int common_google_signin_btn_text_dark_default = 2131361844;
        public static final int common_google_signin_btn_text_dark_disabled = 2131361845;
        public static final int common_google_signin_btn_text_dark_focused = 2131361846;
        public static final int common_google_signin_btn_text_dark_pressed = 2131361847;
        public static final int common_google_signin_btn_text_light = 2131361969;
        public static final int common_google_signin_btn_text_light_default = 2131361848;
        public static final int common_google_signin_btn_text_light_disabled = 2131361849;
        public static final int common_google_signin_btn_text_light_focused = 2131361850;
        public static final int common_google_signin_btn_text_light_pressed = 2131361851;
        public static final int common_google_signin_btn_tint = 2131361970;
        public static final int dc_color_list_divider = 2131361852;
        public static final int dc_color_text_hint = 2131361853;
        public static final int dc_color_text_primary = 2131361854;
        public static final int dc_color_text_secondary = 2131361855;
        public static final int dc_holo_blue_light = 2131361856;
        public static final int dc_holo_green_light = 2131361857;
        public static final int dc_holo_orange_light = 2131361858;
        public static final int dc_holo_red_light = 2131361859;
        public static final int dim_foreground_disabled_material_dark = 2131361860;
        public static final int dim_foreground_disabled_material_light = 2131361861;
        public static final int dim_foreground_material_dark = 2131361862;
        public static final int dim_foreground_material_light = 2131361863;
        public static final int droidcatcher_ac_base = 2131361865;
        public static final int droidcatcher_ac_lighter = 2131361866;
        public static final int droidcatcher_ac_lightest = 2131361867;
        public static final int droidcatcher_color_base = 2131361868;
        public static final int droidcatcher_color_darker = 2131361869;
        public static final int droidcatcher_color_darkest = 2131361870;
        /**
         * droidcatcher_color_player_controls_background is 2131361864, one below
         * droidcatcher_ac_base (2131361865) and one above dim_foreground_material_light
         * (2131361863). It is listed after droidcatcher_color_darkest (2131361870) because
         * "player" sorts after "darkest", while its value sits ahead of both groups.
         */
        public static final int droidcatcher_color_player_controls_background = 2131361864;
        public static final int error_color_material = 2131361871;
        public static final int exo_edit_mode_background_color = 2131361872;
        public static final int foreground_material_dark = 2131361873;
        public static final int foreground_material_light = 2131361874;
        /**
         * grey1000 (2131361875) is listed before grey500 (2131361876) because '1' (49) sorts
         * before '5' (53). The text comparison ignores numeric size, so the listing gives no
         * ordering by shade.
         */
        public static final int grey1000 = 2131361875;
        public static final int grey500 = 2131361876;
        public static final int grey700 = 2131361877;
        public static final int grey800 = 2131361878;
        public static final int grey900 = 2131361879;
        public static final int hard_black = 2131361880;
        public static final int hard_white = 2131361881;
        public static final int highlighted_text_material_dark = 2131361882;
        public static final int highlighted_text_material_light = 2131361883;
        public static final int hockeyapp_background_header = 2131361884;
        public static final int hockeyapp_background_light = 2131361885;
        public static final int hockeyapp_background_white = 2131361886;
        public static final int hockeyapp_button_background = 2131361887;
        public static final int hockeyapp_button_background_pressed = 2131361888;
        public static final int hockeyapp_button_background_selected = 2131361889;
        public static final int hockeyapp_text_black = 2131361890;
        public static final int hockeyapp_text_light = 2131361891;
        public static final int hockeyapp_text_normal = 2131361892;
        public static final int hockeyapp_text_white = 2131361893;
        public static final int material_blue_grey_800 = 2131361894;
        public static final int material_blue_grey_900 = 2131361895;
        public static final int material_blue_grey_950 = 2131361896;
        public static final int material_deep_teal_200 = 2131361897;
        public static final int material_deep_teal_500 = 2131361898;
        public static final int material_grey_100 = 2131361899;
        public static final int material_grey_300 = 2131361900;
        public static final int material_grey_50 = 2131361901;
        public static final int material_grey_600 = 2131361902;
        public static final int material_grey_800 = 2131361903;
        public static final int material_grey_850 = 2131361904;
        public static final int material_grey_900 = 2131361905;
        public static final int notification_action_color_filter = 2131361792;
        public static final int notification_icon_bg_color = 2131361906;
        public static final int notification_material_background_media_default_color = 2131361907;
        public static final int pressed_dark_droidcatcher = 2131361908;
        public static final int primary_dark_material_dark = 2131361909;
        public static final int primary_dark_material_light = 2131361910;
        public static final int primary_material_dark = 2131361911;
        public static final int primary_material_light = 2131361912;
        public static final int primary_text_default_material_dark = 2131361913;
        public static final int primary_text_default_material_light = 2131361914;
        public static final int primary_text_disabled_material_dark = 2131361915;
        public static final int primary_text_disabled_material_light = 2131361916;
        public static final int red100 = 2131361917;
        public static final int red400 = 2131361918;
        public static final int red500 = 2131361919;
        public static final int red700 = 2131361920;
        public static final int red800 = 2131361921;
        public static final int red900 = 2131361922;
        public static final int ripple_material_dark = 2131361923;
        public static final int ripple_material_light = 2131361924;
        public static final int secondary_text_default_material_dark = 2131361925;
        public static final int secondary_text_default_material_light = 2131361926;
        public static final int secondary_text_disabled_material_dark = 2131361927;
        public static final int secondary_text_disabled_material_light = 2131361928;
        public static final int soft_black = 2131361929;
        public static final int soft_gray = 2131361930;
        public static final int switch_thumb_disabled_material_dark = 2131361931;
        public static final int switch_thumb_disabled_material_light = 2131361932;
        public static final int switch_thumb_material_dark = 2131361971;
        public static final int switch_thumb_material_light = 2131361972;
        public static final int switch_thumb_normal_material_dark = 2131361933;
        public static final int switch_thumb_normal_material_light = 2131361934;
        public static final int teal100 = 2131361935;
        public static final int teal200 = 2131361936;
        public static final int teal300 = 2131361937;
        public static final int teal400 = 2131361938;
        public static final int teal500 = 2131361939;
        public static final int teal600 = 2131361940;
        public static final int teal700 = 2131361941;
        public static final int teal800 = 2131361942;
        public static final int teal900 = 2131361943;
        public static final int test_color_red = 2131361944;
        public static final int tooltip_background_dark = 2131361945;
        public static final int tooltip_background_light = 2131361946;

        /**
         * Empty public constructor. A Color object holds no data, and its fields are read through
         * the class.
         */
        public Color() {
        }
    }

    /**
     * Nine fields, whose values rise by one in listing order from abc_action_bar_embed_tabs at
     * 2131296256 to ga_reportUncaughtExceptions at 2131296264. Each is an int identifier, not a
     * boolean flag, so a test such as if (Bool.config_add_date_to_name) does not compile.
     */
    public static final class Bool {
        public static final int abc_action_bar_embed_tabs = 2131296256;
        public static final int abc_allow_stacked_button_bar = 2131296257;
        public static final int abc_config_actionMenuItemAllCaps = 2131296258;
        public static final int abc_config_closeDialogWhenTouchOutside = 2131296259;
        public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131296260;
        /**
         * config_add_date_to_name (2131296261) and config_show_summary_enabled (2131296262) sit
         * between the abc_ entries and the ga_ entries by both name and value.
         */
        public static final int config_add_date_to_name = 2131296261;
        public static final int config_show_summary_enabled = 2131296262;
        public static final int ga_autoActivityTracking = 2131296263;
        public static final int ga_reportUncaughtExceptions = 2131296264;

        /**
         * Empty public constructor. Bool, like the others, is static and final, so it is used only
         * as a holder for the constants.
         */
        public Bool() {
        }
    }

    /**
     * Fourteen fields, whose values rise by one in listing order from abc_fade_in at 2130968576 to
     * tooltip_exit at 2130968589: 2130968576 plus 13 gives 2130968589. This class name matches a
     * common platform type, so a file that imports both needs a qualified name for one of them.
     */
    public static final class Animation {
        public static final int abc_fade_in = 2130968576;
        public static final int abc_fade_out = 2130968577;
        public static final int abc_grow_fade_in_from_bottom = 2130968578;
        public static final int abc_popup_enter = 2130968579;
        public static final int abc_popup_exit = 2130968580;
        public static final int abc_shrink_fade_out_from_bottom = 2130968581;
        public static final int abc_slide_in_bottom = 2130968582;
        public static final int abc_slide_in_top = 2130968583;
        public static final int abc_slide_out_bottom = 2130968584;
        public static final int abc_slide_out_top = 2130968585;
        /**
         * slide_up_in (2130968586) and slide_up_out (2130968587) follow the abc_ entries by value
         * as well as by name, since 's' sorts after 'a'. tooltip_enter and tooltip_exit, at
         * 2130968588 and 2130968589, continue the run.
         */
        public static final int slide_up_in = 2130968586;
        public static final int slide_up_out = 2130968587;
        public static final int tooltip_enter = 2130968588;
        public static final int tooltip_exit = 2130968589;

        /**
         * Empty public constructor. An Animation instance holds nothing, and every value is read
         * as AppResources.Animation.name.
         */
        public Animation() {
        }
    }
}
