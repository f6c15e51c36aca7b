/*
 * Defines a fixed table of named int identifiers, shaped like Android's R.id class. Every member
 * is a public static final int, and the class holds no other state and no behavior. Callers read
 * the constants by name, and nothing here is computed at run time. What callers can rely on is
 * that the values are fixed, positive and pairwise distinct.
 */
package com.zennotia.mobile.ui;

/**
 * Being final, the class can't be subclassed, and the private constructor at the end stops other
 * classes from creating instances, so the type serves only as a namespace for its constants. Every
 * field is a static final int set from a literal, so Java treats each one as a compile-time
 * constant and copies its value into any class that reads it. Changing a number here has no effect
 * on an already built caller until that caller is recompiled as well.
 */
public final class R$id {
    /**
     * Fields are listed in Java string order of their names, which puts the upper-case names first
     * because upper-case letters come before lower-case ones. The values rise strictly in that
     * same order, from 2131361793 here to 2131363515 on the last field. A strictly rising sequence
     * can't repeat, so no two names share a value, and a value maps back to at most one name.
     */
    public static final int BOTTOM_END = 2131361793;
    public static final int BOTTOM_START = 2131361794;
    /**
     * Values are not contiguous. BOTTOM_START is 2131361794 and NO_DEBUG is 2131361800, so the
     * five numbers 2131361795 through 2131361799 belong to no field in this class. Don't step from
     * one id to the next by adding 1, and don't assume a number lying between two listed ids is
     * itself one of them.
     */
    public static final int NO_DEBUG = 2131361800;
    public static final int SHOW_ALL = 2131361803;
    public static final int SHOW_PATH = 2131361804;
    public static final int SHOW_PROGRESS = 2131361805;
    public static final int TOP_END = 2131361807;
    public static final int TOP_START = 2131361808;
    /**
     * accelerate is the first lower-case name at 2131361809, one above TOP_START. The upper-case
     * block ends just before it, and from here the names run alphabetically from a to w.
     */
    public static final int accelerate = 2131361809;
    public static final int accessibility_action_clickable_span = 2131361811;
    /**
     * The accessibility_custom_action series follows string order of the names, not numeric order
     * of the suffix: after _1 come _10 to _19, then _2, then _20 and so on. An index can't be
     * turned into an id by offset. For example, _0 (2131361812) plus 2 gives 2131361814, which is
     * _10, while _2 is 2131361824. Select these fields by name, or list them explicitly in index
     * order when they must be reached by number.
     */
    public static final int accessibility_custom_action_0 = 2131361812;
    public static final int accessibility_custom_action_1 = 2131361813;
    public static final int accessibility_custom_action_10 = 2131361814;
    public static final int accessibility_custom_action_11 = 2131361815;
    public static final int accessibility_custom_action_12 = 2131361816;
    public static final int accessibility_custom_action_13 = 2131361817;
    public static final int accessibility_custom_action_14 = 2131361818;
    public static final int accessibility_custom_action_15 = 2131361819;
    public static final int accessibility_custom_action_16 = 2131361820;
    public static final int accessibility_custom_action_17 = 2131361821;
    public static final int accessibility_custom_action_18 = 2131361822;
    public static final int accessibility_custom_action_19 = 2131361823;
    /**
     * _2 is 2131361824, eleven above _1 at 2131361813, because the ten names _10 through _19 sort
     * between them.
     */
    public static final int accessibility_custom_action_2 = 2131361824;
    public static final int accessibility_custom_action_20 = 2131361825;
    public static final int accessibility_custom_action_21 = 2131361826;
    public static final int accessibility_custom_action_22 = 2131361827;
    public static final int accessibility_custom_action_23 = 2131361828;
    public static final int accessibility_custom_action_24 = 2131361829;
    public static final int accessibility_custom_action_25 = 2131361830;
    public static final int accessibility_custom_action_26 = 2131361831;
    public static final int accessibility_custom_action_27 = 2131361832;
    public static final int accessibility_custom_action_28 = 2131361833;
    public static final int accessibility_custom_action_29 = 2131361834;
    public static final int accessibility_custom_action_3 = 2131361835;
    public static final int accessibility_custom_action_30 = 2131361836;
    public static final int accessibility_custom_action_31 = 2131361837;
    public static final int accessibility_custom_action_4 = 2131361838;
    public static final int accessibility_custom_action_5 = 2131361839;
    public static final int accessibility_custom_action_6 = 2131361840;
    public static final int accessibility_custom_action_7 = 2131361841;
    public static final int accessibility_custom_action_8 = 2131361842;
    /**
     * _9 closes the series at 2131361843. Since 2131361843 - 2131361812 + 1 = 32, the 32 names
     * fill 32 consecutive values with no gap inside the run, even though the numeric order differs
     * from the suffix order.
     */
    public static final int accessibility_custom_action_9 = 2131361843;
    /**
     * action0 is 2131361844, directly after the series, and sorts before action_bar because the
     * digit 0 precedes the underscore in character order. The next field, action_bar, is
     * 2131361848, so 2131361845 to 2131361847 are unused here.
     */
    public static final int action0 = 2131361844;
    /**
     * action_bar through action_mode_close_button hold 2131361848 to 2131361863 with no gap, 16
     * names on 16 values. action_text then skips 2131361864 and takes 2131361865.
     */
    public static final int action_bar = 2131361848;
    public static final int action_bar_activity_content = 2131361849;
    public static final int action_bar_container = 2131361850;
    public static final int action_bar_root = 2131361851;
    public static final int action_bar_spinner = 2131361852;
    public static final int action_bar_subtitle = 2131361853;
    public static final int action_bar_title = 2131361854;
    public static final int action_container = 2131361855;
    public static final int action_context_bar = 2131361856;
    public static final int action_divider = 2131361857;
    public static final int action_image = 2131361858;
    public static final int action_menu_divider = 2131361859;
    public static final int action_menu_presenter = 2131361860;
    public static final int action_mode_bar = 2131361861;
    public static final int action_mode_bar_stub = 2131361862;
    public static final int action_mode_close_button = 2131361863;
    public static final int action_text = 2131361865;
    public static final int actionbar = 2131361866;
    public static final int actionbar_shadow = 2131361869;
    public static final int actions = 2131361870;
    public static final int activity_chooser_view_content = 2131361872;
    public static final int adapter_image_select = 2131361873;
    public static final int adapter_layout_select = 2131361874;
    /**
     * add is 2131361875 and the field after it is 2131361880, leaving four unused numbers. Names
     * that share a prefix or sit next to each other in the list are not guaranteed neighbouring
     * values.
     */
    public static final int add = 2131361875;
    public static final int address = 2131361880;
    public static final int addressContainer = 2131361881;
    public static final int agree_anocement = 2131361890;
    public static final int alertTitle = 2131361891;
    public static final int aligned = 2131361892;
    public static final int all_tag_list = 2131361895;
    public static final int alpha = 2131361899;
    public static final int alphaNumeric = 2131361900;
    public static final int animateToEnd = 2131361905;
    public static final int animateToStart = 2131361906;
    public static final int arc = 2131361911;
    public static final int asConfigured = 2131361913;
    public static final int async = 2131361914;
    public static final int auto = 2131361916;
    public static final int autoComplete = 2131361917;
    public static final int autoCompleteToEnd = 2131361918;
    public static final int autoCompleteToStart = 2131361919;
    public static final int back_to = 2131361923;
    public static final int banner_view = 2131361926;
    public static final int baseSizeContainer = 2131361928;
    public static final int baseline = 2131361929;
    public static final int blocking = 2131361933;
    public static final int bottom = 2131361935;
    public static final int bottom_center = 2131361936;
    public static final int bottom_right = 2131361937;
    public static final int bounce = 2131361938;
    /**
     * bt_actionbar_left and bt_actionbar_right take 2131361949 and 2131361950. They are adjacent
     * only because no other name sorts between them. Nothing in the class ties the pair together,
     * so refer to each by name rather than treating the right id as the left id plus 1.
     */
    public static final int bt_actionbar_left = 2131361949;
    public static final int bt_actionbar_right = 2131361950;
    public static final int btnPrtPhoneDesc = 2131361970;
    public static final int btnWatchPrtPhone = 2131361977;
    public static final int btn_cancel_adapter_image_select = 2131361979;
    public static final int btn_cancel_layout_select = 2131361980;
    public static final int btn_select_images = 2131361992;
    public static final int btn_select_layout = 2131361993;
    public static final int bubble_message = 2131362006;
    public static final int buttonPanel = 2131362009;
    public static final int bvp_layout_indicator = 2131362019;
    /**
     * Every field is a compile-time constant and no two values are equal, so any mix of these
     * names can serve as case labels in one switch on an int id. Java rejects duplicate case
     * labels at compile time, so that switch compiles only while the values stay distinct.
     */
    public static final int cancel_action = 2131362024;
    public static final int cancel_button = 2131362025;
    public static final int center = 2131362033;
    public static final int centerCrop = 2131362034;
    public static final int centerInside = 2131362035;
    public static final int chain = 2131362038;
    /**
     * checkbox is 2131362078, 40 above chain at 2131362038. That is the widest gap between
     * neighbouring fields in the table, and nothing in this class gives the gap any meaning.
     */
    public static final int checkbox = 2131362078;
    public static final int checked = 2131362081;
    public static final int chronometer = 2131362082;
    public static final int circle = 2131362083;
    public static final int circle_center = 2131362084;
    public static final int city_area_buttom = 2131362085;
    public static final int clear_btn = 2131362086;
    public static final int clear_phonenum_btn = 2131362087;
    public static final int clear_tagname_btn = 2131362088;
    public static final int clear_text = 2131362089;
    public static final int clockwise = 2131362092;
    public static final int close_act = 2131362094;
    public static final int close_btn = 2131362095;
    public static final int close_filter = 2131362096;
    public static final int color = 2131362102;
    public static final int communityContainer = 2131362113;
    /**
     * The community_ names run from community_age at 2131362114 to community_url_block at
     * 2131362146, but not contiguously. The numbers 2131362116, 2131362118 to 2131362121,
     * 2131362123, 2131362126, 2131362132 to 2131362133, 2131362136 to 2131362137 and 2131362143 to
     * 2131362145 have no field here.
     */
    public static final int community_age = 2131362114;
    public static final int community_age_block = 2131362115;
    public static final int community_detail_url = 2131362117;
    public static final int community_expert_tag = 2131362122;
    public static final int community_households = 2131362124;
    public static final int community_households_block = 2131362125;
    public static final int community_img = 2131362127;
    public static final int community_img_text = 2131362128;
    public static final int community_info_addr = 2131362129;
    public static final int community_info_name = 2131362130;
    public static final int community_info_title = 2131362131;
    public static final int community_minprice = 2131362134;
    public static final int community_minprice_block = 2131362135;
    /**
     * community_nearpoi_1 and community_nearpoi_2 are 2131362138 and 2131362139, and
     * community_planimage_tag follows directly at 2131362140. The pair is adjacent only because of
     * the sort order.
     */
    public static final int community_nearpoi_1 = 2131362138;
    public static final int community_nearpoi_2 = 2131362139;
    public static final int community_planimage_tag = 2131362140;
    public static final int community_shareratio = 2131362141;
    public static final int community_shareratio_block = 2131362142;
    public static final int community_url_block = 2131362146;
    public static final int compress = 2131362148;
    public static final int confirm_button = 2131362150;
    public static final int contactNameContainer = 2131362155;
    public static final int container = 2131362159;
    public static final int content = 2131362161;
    public static final int contentPanel = 2131362168;
    public static final int contiguous = 2131362170;
    public static final int coordinator = 2131362172;
    public static final int cos = 2131362173;
    public static final int counterclockwise = 2131362174;
    public static final int cradle = 2131362175;
    public static final int creditCard = 2131362176;
    public static final int cust_name = 2131362178;
    public static final int cust_name_block = 2131362179;
    public static final int cust_phone = 2131362180;
    public static final int custom = 2131362181;
    public static final int customPanel = 2131362182;
    public static final int cut = 2131362186;
    public static final int dash = 2131362188;
    public static final int date = 2131362190;
    public static final int date_picker_actions = 2131362191;
    public static final int decelerate = 2131362192;
    public static final int decelerateAndComplete = 2131362193;
    public static final int decor_content_parent = 2131362194;
    public static final int default_activity_button = 2131362195;
    public static final int deltaRelative = 2131362199;
    public static final int design_bottom_sheet = 2131362203;
    public static final int design_menu_item_action_area = 2131362204;
    public static final int design_menu_item_action_area_stub = 2131362205;
    public static final int design_menu_item_text = 2131362206;
    public static final int design_navigation_view = 2131362207;
    public static final int dialog_button = 2131362211;
    public static final int disjoint = 2131362226;
    public static final int do_query_btn = 2131362234;
    public static final int domainName = 2131362235;
    public static final int dragDown = 2131362240;
    public static final int dragEnd = 2131362241;
    public static final int dragLeft = 2131362242;
    public static final int dragRight = 2131362243;
    public static final int dragStart = 2131362244;
    public static final int dragUp = 2131362245;
    public static final int dropdown_menu = 2131362248;
    public static final int easeIn = 2131362249;
    public static final int easeInOut = 2131362250;
    public static final int easeOut = 2131362251;
    public static final int edge = 2131362253;
    public static final int edit_proposal_content = 2131362259;
    public static final int edit_query = 2131362261;
    public static final int elastic = 2131362275;
    /**
     * elevator_n is 2131362276, elevator_options is 2131362277 and elevator_y is 2131362278. The
     * letter o sorts between n and y, so the longer name lands in the middle, and the n and y
     * values are two apart rather than adjacent.
     */
    public static final int elevator_n = 2131362276;
    public static final int elevator_options = 2131362277;
    public static final int elevator_y = 2131362278;
    public static final int email = 2131362279;
    public static final int embed = 2131362281;
    public static final int end = 2131362284;
    public static final int endToStart = 2131362287;
    public static final int end_padder = 2131362288;
    public static final int err_msg = 2131362293;
    public static final int expand_activities_button = 2131362298;
    public static final int expanded_menu = 2131362300;
    public static final int extend_bar = 2131362301;
    public static final int extend_bar_left_item = 2131362305;
    public static final int extend_bar_left_item_image = 2131362306;
    public static final int extend_bar_left_item_text = 2131362307;
    public static final int extend_bar_right_item = 2131362308;
    public static final int extend_bar_right_item_image = 2131362309;
    public static final int extend_bar_right_item_text = 2131362310;
    public static final int fade = 2131362314;
    public static final int fill = 2131362331;
    public static final int filled = 2131362337;
    public static final int filter_menu_func_all_block = 2131362338;
    public static final int filter_menu_func_buttom_root = 2131362339;
    public static final int filter_menu_func_buttom_root_scrollview = 2131362340;
    public static final int filter_menu_func_root_block = 2131362341;
    public static final int fitCenter = 2131362342;
    public static final int fitEnd = 2131362343;
    public static final int fitStart = 2131362344;
    public static final int fitXY = 2131362346;
    public static final int fixed = 2131362347;
    public static final int flip = 2131362352;
    public static final int floatNumericRange = 2131362353;
    public static final int floating = 2131362354;
    public static final int floorsContainer = 2131362355;
    public static final int forever = 2131362357;
    public static final int fragment_container_view_tag = 2131362359;
    public static final int fullscreen_header = 2131362364;
    public static final int func_title = 2131362365;
    public static final int func_title_block = 2131362366;
    public static final int ghost_view = 2131362372;
    public static final int ghost_view_holder = 2131362373;
    /**
     * gone (2131362393), invisible (2131362499) and visible (2131363498) are ordinary large
     * entries of this table. They are not small visibility flags such as View.GONE, so they can't
     * stand in where such a flag is expected.
     */
    public static final int gone = 2131362393;
    public static final int goto_recomm_btn = 2131362395;
    public static final int group_divider = 2131362400;
    public static final int header_title = 2131362406;
    public static final int home = 2131362415;
    public static final int honorRequest = 2131362418;
    public static final int horizontal = 2131362419;
    public static final int houseAgeContainer = 2131362421;
    public static final int houseImageSelectNumber = 2131362422;
    public static final int hrContact = 2131362423;
    public static final int hrInfo = 2131362425;
    public static final int ic_actionbar_right = 2131362428;
    public static final int ic_line_img = 2131362433;
    public static final int icon = 2131362434;
    public static final int icon_actionbar_previous = 2131362435;
    public static final int icon_group = 2131362436;
    public static final int ignore = 2131362440;
    public static final int ignoreRequest = 2131362441;
    public static final int image = 2131362442;
    public static final int imageContent = 2131362443;
    public static final int imageView_adapter_image_select = 2131362445;
    public static final int imageView_layout_select = 2131362446;
    public static final int imgItemContactCover = 2131362453;
    public static final int imgItemContactInfo = 2131362454;
    public static final int imgItemContactOnline = 2131362455;
    public static final int imgItemContactTelIcon = 2131362456;
    public static final int imgSingleItemMap = 2131362468;
    public static final int indeterminate = 2131362477;
    public static final int industryContainer = 2131362478;
    public static final int info = 2131362479;
    public static final int input_block = 2131362487;
    public static final int input_max = 2131362488;
    public static final int input_max_unit = 2131362489;
    public static final int input_min = 2131362490;
    public static final int input_min_unit = 2131362491;
    public static final int invisible = 2131362499;
    public static final int inward = 2131362500;
    public static final int ipAddress = 2131362501;
    public static final int italic = 2131362503;
    public static final int itemDetailEvn = 2131362508;
    public static final int itemDetailItemContact = 2131362509;
    public static final int itemDetailNameTitle = 2131362510;
    public static final int itemImage = 2131362512;
    public static final int item_touch_helper_previous_elevation = 2131362541;
    public static final int jumpToEnd = 2131362551;
    public static final int jumpToStart = 2131362552;
    public static final int labeled = 2131362553;
    public static final int layout = 2131362557;
    public static final int layoutContainer = 2131362558;
    public static final int layoutImageSelectNumber = 2131362559;
    public static final int left = 2131362563;
    public static final int leftToRight = 2131362564;
    public static final int left_center = 2131362565;
    public static final int legacy = 2131362569;
    /**
     * line1 is 2131362571 and line3 is 2131362572, and there is no line2 field. The two values are
     * adjacent despite the skipped digit, so the digits in a name don't predict its value.
     */
    public static final int line1 = 2131362571;
    public static final int line3 = 2131362572;
    public static final int lineView = 2131362573;
    public static final int line_actionbar_right = 2131362574;
    public static final int line_qrcode_link = 2131362578;
    public static final int line_qrcode_link_pic = 2131362579;
    public static final int linear = 2131362580;
    public static final int listMode = 2131362590;
    public static final int list_item = 2131362599;
    public static final int login_btn = 2131362611;
    public static final int m3_side_sheet = 2131362613;
    public static final int mainSizeContainer = 2131362615;
    public static final int main_content = 2131362616;
    public static final int managementContainer = 2131362620;
    public static final int marketContainer = 2131362627;
    public static final int marquee = 2131362628;
    public static final int masked = 2131362629;
    /**
     * match_parent (2131362631) and wrap_content (2131363515) are entries of this table. They are
     * not the layout sizes ViewGroup.LayoutParams.MATCH_PARENT (-1) or WRAP_CONTENT (-2), and
     * mixing the two kinds of constant would pass a huge number where a size is read.
     */
    public static final int match_parent = 2131362631;
    /**
     * The names beginning material_ occupy 2131362632 through 2131362651 with no gap, twenty
     * fields on twenty values. match_parent sits just before at 2131362631, and matrix sits just
     * after at 2131362652.
     */
    public static final int material_clock_display = 2131362632;
    public static final int material_clock_display_and_toggle = 2131362633;
    public static final int material_clock_face = 2131362634;
    public static final int material_clock_hand = 2131362635;
    public static final int material_clock_level = 2131362636;
    public static final int material_clock_period_am_button = 2131362637;
    public static final int material_clock_period_pm_button = 2131362638;
    public static final int material_clock_period_toggle = 2131362639;
    public static final int material_hour_text_input = 2131362640;
    public static final int material_hour_tv = 2131362641;
    public static final int material_label = 2131362642;
    public static final int material_minute_text_input = 2131362643;
    public static final int material_minute_tv = 2131362644;
    public static final int material_textinput_timepicker = 2131362645;
    public static final int material_timepicker_cancel_button = 2131362646;
    public static final int material_timepicker_container = 2131362647;
    public static final int material_timepicker_mode_button = 2131362648;
    public static final int material_timepicker_ok_button = 2131362649;
    public static final int material_timepicker_view = 2131362650;
    public static final int material_value_index = 2131362651;
    public static final int matrix = 2131362652;
    public static final int media_actions = 2131362683;
    public static final int message = 2131362689;
    public static final int messageTextView = 2131362694;
    public static final int message_count = 2131362696;
    public static final int message_title = 2131362697;
    public static final int middle = 2131362699;
    public static final int mini = 2131362700;
    public static final int missing_word = 2131362701;
    public static final int month_grid = 2131362706;
    public static final int month_navigation_bar = 2131362707;
    public static final int month_navigation_fragment_toggle = 2131362708;
    public static final int month_navigation_next = 2131362709;
    public static final int month_navigation_previous = 2131362710;
    public static final int month_title = 2131362711;
    public static final int more_buttom = 2131362713;
    public static final int motion_base = 2131362715;
    public static final int msg_content = 2131362718;
    public static final int msg_title = 2131362719;
    /**
     * mtrl_anchor_parent through mtrl_view_tag_bottom_padding fill 2131362722 to 2131362744, 23
     * fields on 23 consecutive values. The next name, multi_page, starts at 2131362748.
     */
    public static final int mtrl_anchor_parent = 2131362722;
    public static final int mtrl_calendar_day_selector_frame = 2131362723;
    public static final int mtrl_calendar_days_of_week = 2131362724;
    public static final int mtrl_calendar_frame = 2131362725;
    public static final int mtrl_calendar_main_pane = 2131362726;
    public static final int mtrl_calendar_months = 2131362727;
    public static final int mtrl_calendar_selection_frame = 2131362728;
    public static final int mtrl_calendar_text_input_frame = 2131362729;
    public static final int mtrl_calendar_year_selector_frame = 2131362730;
    public static final int mtrl_card_checked_layer_id = 2131362731;
    public static final int mtrl_child_content_container = 2131362732;
    public static final int mtrl_internal_children_alpha_tag = 2131362733;
    public static final int mtrl_motion_snapshot_view = 2131362734;
    public static final int mtrl_picker_fullscreen = 2131362735;
    public static final int mtrl_picker_header = 2131362736;
    public static final int mtrl_picker_header_selection_text = 2131362737;
    public static final int mtrl_picker_header_title_and_selection = 2131362738;
    public static final int mtrl_picker_header_toggle = 2131362739;
    public static final int mtrl_picker_text_input_date = 2131362740;
    public static final int mtrl_picker_text_input_range_end = 2131362741;
    public static final int mtrl_picker_text_input_range_start = 2131362742;
    public static final int mtrl_picker_title_text = 2131362743;
    public static final int mtrl_view_tag_bottom_padding = 2131362744;
    public static final int multi_page = 2131362748;
    public static final int multi_page_overlap = 2131362749;
    public static final int multi_page_scale = 2131362750;
    public static final int multiply = 2131362751;
    /**
     * name_errmsg through navigation_header_container form an unbroken run from 2131362764 to
     * 2131362771, eight fields. near_bubble_msg then skips to 2131362773.
     */
    public static final int name_errmsg = 2131362764;
    public static final int navigation_bar_item_active_indicator_view = 2131362765;
    public static final int navigation_bar_item_icon_container = 2131362766;
    public static final int navigation_bar_item_icon_view = 2131362767;
    public static final int navigation_bar_item_labels_group = 2131362768;
    public static final int navigation_bar_item_large_label_view = 2131362769;
    public static final int navigation_bar_item_small_label_view = 2131362770;
    public static final int navigation_header_container = 2131362771;
    public static final int near_bubble_msg = 2131362773;
    public static final int nocheck = 2131362788;
    public static final int none = 2131362791;
    public static final int normal = 2131362792;
    public static final int notification_background = 2131362797;
    public static final int notification_main_column = 2131362798;
    public static final int notification_main_column_container = 2131362799;
    public static final int numeric = 2131362804;
    public static final int numericRange = 2131362805;
    public static final int off = 2131362806;
    public static final int on = 2131362808;
    /**
     * The open_search_ names take 2131362813 to 2131362826 with no gap, fourteen fields.
     * open_search_bar_text_view sorts first because bar precedes view.
     */
    public static final int open_search_bar_text_view = 2131362813;
    public static final int open_search_view_background = 2131362814;
    public static final int open_search_view_clear_button = 2131362815;
    public static final int open_search_view_content_container = 2131362816;
    public static final int open_search_view_divider = 2131362817;
    public static final int open_search_view_dummy_toolbar = 2131362818;
    public static final int open_search_view_edit_text = 2131362819;
    public static final int open_search_view_header_container = 2131362820;
    public static final int open_search_view_root = 2131362821;
    public static final int open_search_view_scrim = 2131362822;
    public static final int open_search_view_search_prefix = 2131362823;
    public static final int open_search_view_status_bar_spacer = 2131362824;
    public static final int open_search_view_toolbar = 2131362825;
    public static final int open_search_view_toolbar_container = 2131362826;
    public static final int options = 2131362830;
    public static final int otherRemarkSep = 2131362832;
    public static final int otherSizeContainer = 2131362833;
    public static final int outline = 2131362850;
    public static final int outward = 2131362852;
    public static final int packed = 2131362854;
    public static final int parallax = 2131362859;
    public static final int parent = 2131362860;
    public static final int parentPanel = 2131362861;
    public static final int parentRelative = 2131362862;
    public static final int parent_matrix = 2131362863;
    public static final int parkContainer = 2131362865;
    public static final int parkingContainer = 2131362866;
    public static final int parkingSizeContainer = 2131362867;
    public static final int password_toggle = 2131362870;
    public static final int path = 2131362871;
    public static final int pathRelative = 2131362872;
    public static final int percent = 2131362874;
    /**
     * personFullName through pin form an unbroken run from 2131362876 to 2131362884, nine fields.
     * phone (2131362878) comes right before phone_errmsg (2131362879) because a name that is a
     * prefix of another always sorts first.
     */
    public static final int personFullName = 2131362876;
    public static final int personName = 2131362877;
    public static final int phone = 2131362878;
    public static final int phone_errmsg = 2131362879;
    public static final int phone_number = 2131362880;
    public static final int phone_number_msg_left = 2131362881;
    public static final int phone_number_msg_right = 2131362882;
    public static final int phone_number_submit = 2131362883;
    public static final int pin = 2131362884;
    public static final int position = 2131362894;
    public static final int postLayout = 2131362895;
    public static final int pressed = 2131362901;
    public static final int priceContainer = 2131362906;
    public static final int price_buttom = 2131362908;
    public static final int price_range = 2131362909;
    public static final int progress_circular = 2131362921;
    public static final int progress_horizontal = 2131362922;
    public static final int propertyUsedcodeContainer = 2131362925;
    public static final int prtPhoneContainer = 2131362930;
    public static final int prtPhoneDesc = 2131362931;
    public static final int q_message = 2131362940;
    /**
     * question_1 to question_4 sit on 2131362942 to 2131362945, so question_1 plus n minus 1
     * happens to give question_n for n up to 4. That holds only while every suffix is a single
     * digit; the accessibility series shows the offset breaking once a suffix reaches 10.
     * question_change_btn follows at 2131362946.
     */
    public static final int question_1 = 2131362942;
    public static final int question_2 = 2131362943;
    public static final int question_3 = 2131362944;
    public static final int question_4 = 2131362945;
    public static final int question_change_btn = 2131362946;
    public static final int question_title = 2131362949;
    public static final int questions_block = 2131362950;
    public static final int radio = 2131362959;
    public static final int realprice_block = 2131362976;
    public static final int realprice_count = 2131362977;
    public static final int realprice_items_block = 2131362979;
    public static final int realprice_list_banner = 2131362980;
    public static final int realprice_list_banner_txt = 2131362981;
    /**
     * realprice_list_banner_txt (2131362981) comes before realprice_list_banner_txt1_2
     * (2131362982) and realprice_list_banner_txt2_2 (2131362983), again because the shorter prefix
     * sorts first.
     */
    public static final int realprice_list_banner_txt1_2 = 2131362982;
    public static final int realprice_list_banner_txt2_2 = 2131362983;
    public static final int realprice_nearby = 2131362984;
    public static final int realprice_title = 2131362988;
    public static final int realprice_url_block = 2131362989;
    public static final int rectangles = 2131363003;
    public static final int regexp = 2131363004;
    public static final int report_drawn = 2131363021;
    public static final int reserved_gentleman = 2131363031;
    public static final int reserved_lady = 2131363032;
    public static final int reset_all_btn = 2131363034;
    public static final int reverseSawtooth = 2131363040;
    public static final int right = 2131363041;
    public static final int rightToLeft = 2131363042;
    public static final int right_center = 2131363043;
    public static final int right_icon = 2131363044;
    public static final int right_side = 2131363047;
    public static final int room_count = 2131363049;
    public static final int room_text = 2131363050;
    public static final int round_rect = 2131363053;
    public static final int rounded = 2131363054;
    public static final int row_index_key = 2131363056;
    public static final int rtl = 2131363057;
    public static final int sample_banner_block = 2131363062;
    public static final int sample_block = 2131363063;
    public static final int sample_items_block = 2131363064;
    public static final int save_non_transition_alpha = 2131363066;
    public static final int save_overlay_view = 2131363067;
    public static final int sawtooth = 2131363068;
    public static final int scale = 2131363069;
    public static final int schoolContainer = 2131363070;
    public static final int screen = 2131363071;
    public static final int scrollIndicatorDown = 2131363075;
    public static final int scrollIndicatorUp = 2131363076;
    public static final int scrollView = 2131363077;
    public static final int scrollable = 2131363083;
    public static final int search_badge = 2131363087;
    public static final int search_bar = 2131363088;
    public static final int search_button = 2131363089;
    public static final int search_close_btn = 2131363090;
    public static final int search_edit_frame = 2131363091;
    public static final int search_go_btn = 2131363092;
    public static final int search_mag_icon = 2131363094;
    public static final int search_plate = 2131363096;
    public static final int search_src_text = 2131363097;
    public static final int search_voice_btn = 2131363098;
    public static final int securityFeeContainer = 2131363099;
    public static final int select_dialog_listview = 2131363103;
    public static final int select_images_gridView = 2131363104;
    public static final int selected = 2131363106;
    public static final int selection_type = 2131363108;
    /**
     * seller_branch_name through sex_radio_block form an unbroken run from 2131363120 to
     * 2131363130, eleven fields. The two sellinfo_ names sort after every seller_ name because the
     * letter i follows the underscore.
     */
    public static final int seller_branch_name = 2131363120;
    public static final int seller_certify = 2131363121;
    public static final int seller_community = 2131363122;
    public static final int seller_company = 2131363123;
    public static final int seller_hightresponse = 2131363124;
    public static final int seller_nickname = 2131363125;
    public static final int seller_photo = 2131363126;
    public static final int seller_type_txt = 2131363127;
    public static final int sellinfo_total_text = 2131363128;
    public static final int sellinfo_total_url_block = 2131363129;
    public static final int sex_radio_block = 2131363130;
    public static final int shareSizeContainer = 2131363134;
    public static final int shortcut = 2131363138;
    public static final int sin = 2131363144;
    public static final int singlePriceContainer = 2131363145;
    public static final int size_range = 2131363146;
    public static final int slide = 2131363149;
    public static final int smooth = 2131363156;
    public static final int snackbar_action = 2131363157;
    public static final int snackbar_text = 2131363158;
    public static final int spacer = 2131363169;
    public static final int special_effects_controller_view_tag = 2131363173;
    public static final int spline = 2131363176;
    public static final int split_action_bar = 2131363177;
    public static final int spread = 2131363178;
    public static final int spread_inside = 2131363179;
    public static final int square = 2131363181;
    public static final int src_atop = 2131363182;
    public static final int src_in = 2131363183;
    public static final int src_over = 2131363184;
    public static final int standard = 2131363185;
    public static final int start = 2131363186;
    public static final int startHorizontal = 2131363189;
    public static final int startToEnd = 2131363190;
    public static final int startVertical = 2131363191;
    public static final int staticLayout = 2131363192;
    public static final int staticPostLayout = 2131363193;
    public static final int status_bar_latest_event_content = 2131363194;
    public static final int stop = 2131363199;
    public static final int stretch = 2131363200;
    public static final int subSizeContainer = 2131363201;
    public static final int subject = 2131363202;
    public static final int submenuarrow = 2131363203;
    public static final int submit_area = 2131363205;
    public static final int submit_btn = 2131363206;
    public static final int tabMode = 2131363210;
    public static final int tableRemark = 2131363213;
    /**
     * The tag_ names don't form a single block. tag_ckb at 2131363220 and tag_name at 2131363225
     * sit among them, and 2131363218 to 2131363219, 2131363221 to 2131363224 and 2131363232 to
     * 2131363234 are unused.
     */
    public static final int tag_accessibility_actions = 2131363214;
    public static final int tag_accessibility_clickable_spans = 2131363215;
    public static final int tag_accessibility_heading = 2131363216;
    public static final int tag_accessibility_pane_title = 2131363217;
    public static final int tag_ckb = 2131363220;
    public static final int tag_name = 2131363225;
    public static final int tag_name_submit = 2131363226;
    public static final int tag_on_apply_window_listener = 2131363227;
    public static final int tag_on_receive_content_listener = 2131363228;
    public static final int tag_on_receive_content_mime_types = 2131363229;
    public static final int tag_screen_reader_focusable = 2131363230;
    public static final int tag_state_description = 2131363231;
    public static final int tag_transition_group = 2131363235;
    public static final int tag_unhandled_key_event_manager = 2131363236;
    public static final int tag_unhandled_key_listeners = 2131363237;
    public static final int tag_window_insets_animation_callback = 2131363238;
    /**
     * tel1Container and tel2Container are 2131363239 and 2131363240. text follows at 2131363242
     * because l sorts before x, and 2131363241 is unused.
     */
    public static final int tel1Container = 2131363239;
    public static final int tel2Container = 2131363240;
    public static final int text = 2131363242;
    public static final int text2 = 2131363243;
    public static final int textItemContactServiceFee = 2131363246;
    public static final int textItemIncludeParkingPrice = 2131363247;
    public static final int textSpacerNoButtons = 2131363250;
    public static final int textSpacerNoTitle = 2131363251;
    public static final int textView_actionbar = 2131363261;
    public static final int text_input_end_icon = 2131363295;
    public static final int text_input_error_icon = 2131363296;
    public static final int text_input_start_icon = 2131363297;
    public static final int textinput_counter = 2131363316;
    public static final int textinput_error = 2131363317;
    public static final int textinput_helper_text = 2131363318;
    public static final int textinput_placeholder = 2131363319;
    public static final int textinput_prefix_text = 2131363320;
    public static final int textinput_suffix_text = 2131363321;
    public static final int time = 2131363323;
    public static final int title = 2131363324;
    public static final int titleDividerNoCustom = 2131363325;
    public static final int title_template = 2131363326;
    public static final int top = 2131363331;
    public static final int topPanel = 2131363332;
    public static final int top_center = 2131363333;
    public static final int top_right = 2131363334;
    public static final int totalsizeContainer = 2131363338;
    public static final int touch_outside = 2131363339;
    public static final int trans_addr = 2131363340;
    /**
     * trans_col1 through trans_col5 take 2131363341 to 2131363345, so here the digit does match an
     * offset from trans_col1. trans_addr just before and trans_date just after are the only other
     * trans_ fields.
     */
    public static final int trans_col1 = 2131363341;
    public static final int trans_col2 = 2131363342;
    public static final int trans_col3 = 2131363343;
    public static final int trans_col4 = 2131363344;
    public static final int trans_col5 = 2131363345;
    public static final int trans_date = 2131363346;
    public static final int transition_current_scene = 2131363349;
    public static final int transition_layout_save = 2131363350;
    public static final int transition_position = 2131363351;
    public static final int transition_scene_layoutid_cache = 2131363352;
    public static final int transition_transform = 2131363353;
    public static final int transportContainer = 2131363354;
    public static final int triangle = 2131363355;
    public static final int txtItemAddress = 2131363372;
    public static final int txtItemBaseSize = 2131363377;
    public static final int txtItemCommunity = 2131363379;
    public static final int txtItemContactBranchName = 2131363384;
    public static final int txtItemContactCompany = 2131363385;
    public static final int txtItemContactFranchiseName = 2131363386;
    public static final int txtItemContactFranchiseType = 2131363387;
    public static final int txtItemContactName = 2131363388;
    /**
     * txtItemContactTel1, txtItemContactTel1Title, txtItemContactTel2 and txtItemContactTel2Title
     * take 2131363390 to 2131363393. Each bare Tel field is followed by its Title field because a
     * prefix sorts before its extensions.
     */
    public static final int txtItemContactTel1 = 2131363390;
    public static final int txtItemContactTel1Title = 2131363391;
    public static final int txtItemContactTel2 = 2131363392;
    public static final int txtItemContactTel2Title = 2131363393;
    public static final int txtItemContactVerified = 2131363394;
    public static final int txtItemFloors = 2131363399;
    public static final int txtItemHname = 2131363404;
    public static final int txtItemHouseAge = 2131363405;
    public static final int txtItemIndustry = 2131363408;
    public static final int txtItemLayout = 2131363409;
    public static final int txtItemMainSize = 2131363411;
    public static final int txtItemManagement = 2131363413;
    public static final int txtItemMarket = 2131363414;
    public static final int txtItemOtherRemark = 2131363416;
    public static final int txtItemOtherSize = 2131363417;
    public static final int txtItemPark = 2131363418;
    public static final int txtItemParking = 2131363419;
    public static final int txtItemParkingSize = 2131363420;
    public static final int txtItemPrice = 2131363422;
    public static final int txtItemPropertyUsecode = 2131363425;
    public static final int txtItemRemark = 2131363426;
    public static final int txtItemSchool = 2131363428;
    public static final int txtItemSecurityfee = 2131363429;
    public static final int txtItemShareSize = 2131363430;
    public static final int txtItemSingleprice = 2131363431;
    public static final int txtItemSubSize = 2131363432;
    public static final int txtItemTotalsize = 2131363433;
    /**
     * txtItemTotalsizeIncludeParkingSize is 2131363435, two above txtItemTotalsize at 2131363433,
     * and 2131363434 is unused. Even a name built by extending another one is not guaranteed the
     * very next value.
     */
    public static final int txtItemTotalsizeIncludeParkingSize = 2131363435;
    public static final int txtItemTransport = 2131363436;
    public static final int txtItemTypecode = 2131363437;
    public static final int txtItemUsecode = 2131363438;
    public static final int type_search = 2131363454;
    public static final int typecodeContainer = 2131363455;
    public static final int unchecked = 2131363456;
    public static final int uniform = 2131363457;
    public static final int unlabeled = 2131363459;
    public static final int up = 2131363460;
    public static final int usecodeContainer = 2131363464;
    public static final int usecode_and_typecode_buttom = 2131363465;
    public static final int verifiedContainer = 2131363467;
    public static final int verify_code = 2131363469;
    public static final int verify_code_msg = 2131363470;
    public static final int vertical = 2131363471;
    public static final int view_offset_helper = 2131363483;
    public static final int view_tree_lifecycle_owner = 2131363492;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131363493;
    public static final int view_tree_saved_state_registry_owner = 2131363494;
    public static final int view_tree_view_model_store_owner = 2131363495;
    public static final int visible = 2131363498;
    public static final int visible_removing_fragment_view_tag = 2131363499;
    public static final int vp_main = 2131363500;
    public static final int webUrl = 2131363501;
    public static final int with_icon = 2131363508;
    public static final int withinBounds = 2131363509;
    public static final int worm = 2131363510;
    public static final int worn_ic = 2131363511;
    public static final int worn_txt = 2131363512;
    public static final int worning_layout = 2131363513;
    public static final int wrap = 2131363514;
    /**
     * wrap_content holds the largest value, 2131363515. The table spans 2131363515 - 2131361793 +
     * 1 = 1723 possible numbers but defines only 682 names, so under half of the range is used.
     * Every value is positive and below Integer.MAX_VALUE (2147483647), so none of them equals 0
     * or View.NO_ID (-1).
     */
    public static final int wrap_content = 2131363515;

    /**
     * This empty constructor is the only one declared, so Java supplies no public no-argument
     * constructor. Outside code therefore can't instantiate the class, and nothing inside it does
     * either.
     */
    private R$id() {
    }
}
