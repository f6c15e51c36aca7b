/*
 * Holds 1729 int constants and nothing else: no methods run and no state changes. Every value
 * shares the high half 0x7f0a, and the low 16 bits count up by one from 0x0000 to 0x06c0 in the
 * order the fields appear. That order is plain character-code order of the names. Uppercase
 * letters (65 to 90) rank below the underscore (95), which ranks below lowercase letters (97 to
 * 122), and digits (48 to 57) rank below all of them. Each field is static, final and set from a
 * literal, so classes that read one compile the number itself into their own code.
 */
package com.zennotia.mobile;

/**
 * Each field is a Java constant variable, so a reference such as R$id.ALT in another class is
 * replaced by its literal when that class is compiled, and any of these names may serve as a
 * switch case label. No two fields share a value, so any set of them can appear together as labels
 * in one switch without a duplicate-label compile error.
 */
public final class R$id {
  /**
   * Entry index 0, the first of the block. In the 0xPPTTEEEE layout of Android resource IDs, the
   * top byte 0x7f is the package and the next byte 0x0a is the type, shared by every field here.
   * The low 16 bits are the entry. So this value in decimal is 0x7f0a * 65536 = 32522 * 65536 =
   * 2131361792, and every later field equals that number plus its own index.
   */
  public static final int ALT = 0x7f0a0000;

  /**
   * BOTTOM_END precedes BOTTOM_START because at the first differing character 'E' (69) is below
   * 'S' (83). The same comparison of character codes decides every neighbouring pair in the class.
   */
  public static final int BOTTOM_END = 0x7f0a0001;

  public static final int BOTTOM_START = 0x7f0a0002;

  public static final int CTRL = 0x7f0a0003;

  /**
   * Sorts after CTRL, not in a case-folded position among the C names. At the second character the
   * comparison is 'T' (84) against 'h' (104), and every uppercase letter codes lower than every
   * lowercase one.
   */
  public static final int Child_RV = 0x7f0a0004;

  public static final int FUNCTION = 0x7f0a0005;

  /**
   * Index 6. Names that start with an uppercase letter stay inside the uppercase-first run even
   * when the rest is mixed case. That is why this one sits between FUNCTION and META rather than
   * near the lowercase names beginning with i.
   */
  public static final int InnerRelativeLayout = 0x7f0a0006;

  public static final int META = 0x7f0a0007;

  public static final int NO_DEBUG = 0x7f0a0008;

  public static final int PopularDetailBlock = 0x7f0a0009;

  public static final int SHIFT = 0x7f0a000a;

  public static final int SHOW_ALL = 0x7f0a000b;

  public static final int SHOW_PATH = 0x7f0a000c;

  public static final int SHOW_PROGRESS = 0x7f0a000d;

  public static final int SYM = 0x7f0a000e;

  public static final int TOP_END = 0x7f0a000f;

  public static final int TOP_START = 0x7f0a0010;

  /**
   * First name starting with a lowercase letter, at index 0x11 (17). The 17 fields before it all
   * begin with an uppercase letter, whose codes 65 to 90 rank below the lowercase range 97 to 122.
   */
  public static final int accelerate = 0x7f0a0011;

  /**
   * A name that extends another always follows it, because a string sorts after any prefix of
   * itself. Here accelerateDecelerate lands immediately after accelerate, at 0x12 against 0x11.
   */
  public static final int accelerateDecelerate = 0x7f0a0012;

  public static final int accessibility_action_clickable_span = 0x7f0a0013;

  /**
   * Start of a run of 32 fields with suffixes 0 through 31, spanning 0x14 to 0x33 inclusive (0x33
   * - 0x14 + 1 = 32). Inside the run the suffixes are ordered as text, not as numbers. As a
   * result, the value for suffix n equals 0x14 + n only for n of 0 and 1.
   */
  public static final int accessibility_custom_action_0 = 0x7f0a0014;

  public static final int accessibility_custom_action_1 = 0x7f0a0015;

  /**
   * Suffix 10 lands at 0x16 (22), directly after suffix 1. The two strings match up to the 1, and
   * the shorter one is a prefix of the longer. Suffixes 10 to 19 then fill 0x16 through 0x1f
   * before suffix 2 appears.
   */
  public static final int accessibility_custom_action_10 = 0x7f0a0016;

  public static final int accessibility_custom_action_11 = 0x7f0a0017;

  public static final int accessibility_custom_action_12 = 0x7f0a0018;

  public static final int accessibility_custom_action_13 = 0x7f0a0019;

  public static final int accessibility_custom_action_14 = 0x7f0a001a;

  public static final int accessibility_custom_action_15 = 0x7f0a001b;

  public static final int accessibility_custom_action_16 = 0x7f0a001c;

  public static final int accessibility_custom_action_17 = 0x7f0a001d;

  public static final int accessibility_custom_action_18 = 0x7f0a001e;

  public static final int accessibility_custom_action_19 = 0x7f0a001f;

  /**
   * Suffix 2 sits at 0x20 (32), not at 0x14 + 2 = 0x16, because ten two-digit suffixes starting
   * with 1 were placed ahead of it. Adding a number to the _0 value therefore does not yield the
   * matching suffix.
   */
  public static final int accessibility_custom_action_2 = 0x7f0a0020;

  public static final int accessibility_custom_action_20 = 0x7f0a0021;

  public static final int accessibility_custom_action_21 = 0x7f0a0022;

  public static final int accessibility_custom_action_22 = 0x7f0a0023;

  public static final int accessibility_custom_action_23 = 0x7f0a0024;

  public static final int accessibility_custom_action_24 = 0x7f0a0025;

  public static final int accessibility_custom_action_25 = 0x7f0a0026;

  public static final int accessibility_custom_action_26 = 0x7f0a0027;

  public static final int accessibility_custom_action_27 = 0x7f0a0028;

  public static final int accessibility_custom_action_28 = 0x7f0a0029;

  public static final int accessibility_custom_action_29 = 0x7f0a002a;

  /**
   * After the twenties come suffixes 3, 30 and 31 at 0x2b, 0x2c and 0x2d. Only two suffixes in the
   * thirties exist, so 4 follows at 0x2e, and the single digits 4 to 9 then run in step up to
   * 0x33.
   */
  public static final int accessibility_custom_action_3 = 0x7f0a002b;

  public static final int accessibility_custom_action_30 = 0x7f0a002c;

  public static final int accessibility_custom_action_31 = 0x7f0a002d;

  public static final int accessibility_custom_action_4 = 0x7f0a002e;

  public static final int accessibility_custom_action_5 = 0x7f0a002f;

  public static final int accessibility_custom_action_6 = 0x7f0a0030;

  public static final int accessibility_custom_action_7 = 0x7f0a0031;

  public static final int accessibility_custom_action_8 = 0x7f0a0032;

  /**
   * Last of the run, at 0x33 (51). Read as a table, the index of any suffix is 0x14 plus that
   * suffix's position when all 32 suffixes are sorted as strings. For suffix 9 that position is
   * 31, and 0x14 + 31 = 0x33.
   */
  public static final int accessibility_custom_action_9 = 0x7f0a0033;

  /**
   * action0 precedes actionDown because at the seventh character the digit 0 (48) ranks below the
   * uppercase D (68).
   */
  public static final int action0 = 0x7f0a0034;

  public static final int actionDown = 0x7f0a0035;

  public static final int actionDownUp = 0x7f0a0036;

  public static final int actionUp = 0x7f0a0037;

  /**
   * Comes after actionUp because '_' (95) ranks above every uppercase letter and below every
   * lowercase one. The underscored names of a stem therefore fall between its camel-case and its
   * all-lowercase continuations.
   */
  public static final int action_bar = 0x7f0a0038;

  public static final int action_bar_activity_content = 0x7f0a0039;

  public static final int action_bar_container = 0x7f0a003a;

  public static final int action_bar_root = 0x7f0a003b;

  public static final int action_bar_spinner = 0x7f0a003c;

  public static final int action_bar_subtitle = 0x7f0a003d;

  public static final int action_bar_title = 0x7f0a003e;

  public static final int action_container = 0x7f0a003f;

  public static final int action_context_bar = 0x7f0a0040;

  public static final int action_divider = 0x7f0a0041;

  public static final int action_image = 0x7f0a0042;

  public static final int action_menu_divider = 0x7f0a0043;

  public static final int action_menu_presenter = 0x7f0a0044;

  public static final int action_mode_bar = 0x7f0a0045;

  public static final int action_mode_bar_stub = 0x7f0a0046;

  public static final int action_mode_close_button = 0x7f0a0047;

  public static final int action_settings = 0x7f0a0048;

  public static final int action_text = 0x7f0a0049;

  /**
   * Separate from action_bar: the two names differ only by an underscore, yet they map to 0x4a
   * (74) and 0x38 (56), so one cannot stand in for the other. It falls after action_text because
   * '_' (95) is below 'b' (98).
   */
  public static final int actionbar = 0x7f0a004a;

  public static final int actionbar_bg = 0x7f0a004b;

  public static final int actionbar_container = 0x7f0a004c;

  public static final int actionbar_shadow = 0x7f0a004d;

  public static final int actions = 0x7f0a004e;

  public static final int activity_app_init = 0x7f0a004f;

  public static final int activity_chooser_view_content = 0x7f0a0050;

  public static final int adapter_image_select = 0x7f0a0051;

  public static final int adapter_layout_select = 0x7f0a0052;

  public static final int add = 0x7f0a0053;

  /**
   * The stem addr comes first, then addr_block and the addr_info_ names, and only then address at
   * 0x58. At the fifth character '_' (95) ranks below 'e' (101).
   */
  public static final int addr = 0x7f0a0054;

  public static final int addr_block = 0x7f0a0055;

  public static final int addr_info_icon = 0x7f0a0056;

  public static final int addr_info_text = 0x7f0a0057;

  public static final int address = 0x7f0a0058;

  public static final int addressContainer = 0x7f0a0059;

  public static final int adjacent = 0x7f0a005a;

  public static final int adjust_height = 0x7f0a005b;

  public static final int adjust_width = 0x7f0a005c;

  public static final int advanceed_tag = 0x7f0a005d;

  public static final int age_layout_info = 0x7f0a005e;

  public static final int age_layout_info_icon = 0x7f0a005f;

  public static final int agentName = 0x7f0a0060;

  public static final int agent_no_reservation = 0x7f0a0061;

  public static final int agree_anocement = 0x7f0a0062;

  public static final int alertTitle = 0x7f0a0063;

  public static final int aligned = 0x7f0a0064;

  public static final int all = 0x7f0a0065;

  /**
   * allStates (0x66) precedes all_tag_list (0x67), which precedes allowCookContainer (0x68). At
   * the fourth character the codes are 'S' 83, '_' 95 and 'o' 111.
   */
  public static final int allStates = 0x7f0a0066;

  public static final int all_tag_list = 0x7f0a0067;

  public static final int allowCookContainer = 0x7f0a0068;

  public static final int allowPetContainer = 0x7f0a0069;

  public static final int allowShortRentContainer = 0x7f0a006a;

  public static final int alpha = 0x7f0a006b;

  public static final int alphaNumeric = 0x7f0a006c;

  public static final int always = 0x7f0a006d;

  public static final int amountInfo = 0x7f0a006e;

  public static final int amu_text = 0x7f0a006f;

  public static final int anchored = 0x7f0a0070;

  public static final int animateToEnd = 0x7f0a0071;

  public static final int animateToStart = 0x7f0a0072;

  public static final int anonymousSigninBtn = 0x7f0a0073;

  /**
   * antiClockwise sits before anticipate because at the fifth character uppercase C (67) ranks
   * below lowercase c (99). The similar-looking clockwise, counterclockwise and dragAnticlockwise
   * are separate entries at 0x12c, 0x17e and 0x1be.
   */
  public static final int antiClockwise = 0x7f0a0074;

  public static final int anticipate = 0x7f0a0075;

  public static final int anticipateOvershoot = 0x7f0a0076;

  public static final int arc = 0x7f0a0077;

  public static final int arrow = 0x7f0a0078;

  public static final int asConfigured = 0x7f0a0079;

  public static final int async = 0x7f0a007a;

  public static final int attach_submit_btn = 0x7f0a007b;

  public static final int auto = 0x7f0a007c;

  public static final int autoComplete = 0x7f0a007d;

  public static final int autoCompleteToEnd = 0x7f0a007e;

  public static final int autoCompleteToStart = 0x7f0a007f;

  public static final int automatic = 0x7f0a0080;

  public static final int avatar = 0x7f0a0081;

  public static final int avatar_mask = 0x7f0a0082;

  public static final int back_to = 0x7f0a0083;

  public static final int banner_image = 0x7f0a0084;

  public static final int banner_text = 0x7f0a0085;

  public static final int banner_view = 0x7f0a0086;

  public static final int barrier = 0x7f0a0087;

  public static final int baseSizeContainer = 0x7f0a0088;

  public static final int baseline = 0x7f0a0089;

  public static final int beginOnFirstDraw = 0x7f0a008a;

  public static final int beginning = 0x7f0a008b;

  public static final int bestChoice = 0x7f0a008c;

  public static final int blocking = 0x7f0a008d;

  public static final int both = 0x7f0a008e;

  /**
   * Entry 0x8f (143). Java names are case-sensitive, so bottom, BOTTOM_END and BOTTOM_START are
   * three distinct identifiers with the values 0x8f, 0x01 and 0x02.
   */
  public static final int bottom = 0x7f0a008f;

  public static final int bottom_center = 0x7f0a0090;

  public static final int bottom_right = 0x7f0a0091;

  public static final int bounce = 0x7f0a0092;

  public static final int bounceBoth = 0x7f0a0093;

  public static final int bounceEnd = 0x7f0a0094;

  public static final int bounceStart = 0x7f0a0095;

  public static final int box_count = 0x7f0a0096;

  public static final int browseCountTotal = 0x7f0a0097;

  public static final int browser_actions_header_text = 0x7f0a0098;

  public static final int browser_actions_menu_item_icon = 0x7f0a0099;

  public static final int browser_actions_menu_item_text = 0x7f0a009a;

  public static final int browser_actions_menu_items = 0x7f0a009b;

  public static final int browser_actions_menu_view = 0x7f0a009c;

  /**
   * The bt_ names take 0x9d to 0xa0 and sort ahead of every btn name, because at the third
   * character '_' (95) is below 'n' (110). They also follow the browser_actions_ names, since 'r'
   * (114) is below 't' (116).
   */
  public static final int bt_actionbar_left = 0x7f0a009d;

  public static final int bt_actionbar_right = 0x7f0a009e;

  public static final int bt_actionbar_right2 = 0x7f0a009f;

  public static final int bt_actionbar_right_sp = 0x7f0a00a0;

  public static final int btnCloseQueryRuleComment = 0x7f0a00a1;

  public static final int btnCloseQueryRuleCommentBlock = 0x7f0a00a2;

  public static final int btnConfirm = 0x7f0a00a3;

  public static final int btnDeleteItem = 0x7f0a00a4;

  public static final int btnExtend = 0x7f0a00a5;

  public static final int btnGotoInstockActivity = 0x7f0a00a6;

  public static final int btnGotoMktAnalysis = 0x7f0a00a7;

  public static final int btnHistorySearchDetail = 0x7f0a00a8;

  public static final int btnHistorySearchRecommend = 0x7f0a00a9;

  public static final int btnImContainer = 0x7f0a00aa;

  public static final int btnItemDetail = 0x7f0a00ab;

  public static final int btnLayout = 0x7f0a00ac;

  public static final int btnMarketDetail = 0x7f0a00ad;

  public static final int btnMarketDetailBlock = 0x7f0a00ae;

  public static final int btnNcSearch = 0x7f0a00af;

  public static final int btnPhoneContainer = 0x7f0a00b0;

  public static final int btnPopularDetail = 0x7f0a00b1;

  public static final int btnPrtPhoneDesc = 0x7f0a00b2;

  public static final int btnRentSearch = 0x7f0a00b3;

  public static final int btnRentTypeRent = 0x7f0a00b4;

  public static final int btnReserveContainer = 0x7f0a00b5;

  public static final int btnSellSearch = 0x7f0a00b6;

  public static final int btnSellTypeSell = 0x7f0a00b7;

  public static final int btnSubmit = 0x7f0a00b8;

  public static final int btnWatchPrtPhone = 0x7f0a00b9;

  /**
   * Marks the switch from camel-case btn names to underscored ones. btnWatchPrtPhone, at 0xb9,
   * sorts first because 'W' is 87, below the underscore at 95.
   */
  public static final int btn_cancel = 0x7f0a00ba;

  public static final int btn_cancel_adapter_image_select = 0x7f0a00bb;

  public static final int btn_cancel_layout_select = 0x7f0a00bc;

  public static final int btn_confirm_proposal = 0x7f0a00bd;

  public static final int btn_download_sticker = 0x7f0a00be;

  public static final int btn_download_sticker_container = 0x7f0a00bf;

  public static final int btn_edit_done = 0x7f0a00c0;

  public static final int btn_finish = 0x7f0a00c1;

  public static final int btn_item_publish_1 = 0x7f0a00c2;

  public static final int btn_item_publish_2 = 0x7f0a00c3;

  public static final int btn_item_publish_3 = 0x7f0a00c4;

  public static final int btn_next = 0x7f0a00c5;

  public static final int btn_preview_done = 0x7f0a00c6;

  public static final int btn_remark_edit = 0x7f0a00c7;

  public static final int btn_select_images = 0x7f0a00c8;

  public static final int btn_select_layout = 0x7f0a00c9;

  public static final int btn_sort = 0x7f0a00ca;

  public static final int btn_sort_by_memebr = 0x7f0a00cb;

  public static final int btn_sort_by_score = 0x7f0a00cc;

  public static final int btn_sort_by_score_price = 0x7f0a00cd;

  public static final int btn_sort_by_size = 0x7f0a00ce;

  public static final int btn_sort_by_time = 0x7f0a00cf;

  public static final int btn_sort_by_total_price = 0x7f0a00d0;

  public static final int btn_sort_by_total_update = 0x7f0a00d1;

  public static final int btn_sort_by_youtube = 0x7f0a00d2;

  public static final int btn_submit = 0x7f0a00d3;

  public static final int btn_tag_action = 0x7f0a00d4;

  /**
   * Closes the btn family at 0xd5 (213). 's' (115) follows '_' (95), so btns_wizard comes after
   * every btn_ name rather than next to btnSubmit.
   */
  public static final int btns_wizard = 0x7f0a00d5;

  public static final int bubble_message = 0x7f0a00d6;

  public static final int burger = 0x7f0a00d7;

  public static final int button = 0x7f0a00d8;

  public static final int buttonPanel = 0x7f0a00d9;

  public static final int buyer_feedback = 0x7f0a00da;

  public static final int buyer_feedback_cell = 0x7f0a00db;

  public static final int buyer_feedback_contacted_looked = 0x7f0a00dc;

  public static final int buyer_feedback_contacted_schedule = 0x7f0a00dd;

  public static final int buyer_feedback_contacted_time = 0x7f0a00de;

  public static final int buyer_feedback_created_time = 0x7f0a00df;

  public static final int buyer_feedback_name = 0x7f0a00e0;

  public static final int buyer_feedback_no_looked = 0x7f0a00e1;

  public static final int buyer_feedback_status = 0x7f0a00e2;

  public static final int bvp_layout_indicator = 0x7f0a00e3;

  public static final int cache_measures = 0x7f0a00e4;

  public static final int calendarIconLeft = 0x7f0a00e5;

  public static final int calendarIconRight = 0x7f0a00e6;

  public static final int callMeasure = 0x7f0a00e7;

  public static final int cancel_action = 0x7f0a00e8;

  public static final int cancel_button = 0x7f0a00e9;

  public static final int cancel_delete = 0x7f0a00ea;

  public static final int capture = 0x7f0a00eb;

  public static final int captureImg = 0x7f0a00ec;

  public static final int captureImg_pic = 0x7f0a00ed;

  public static final int capture_pic_block = 0x7f0a00ee;

  public static final int carryVelocity = 0x7f0a00ef;

  public static final int cbox = 0x7f0a00f0;

  public static final int center = 0x7f0a00f1;

  public static final int centerCrop = 0x7f0a00f2;

  public static final int centerInside = 0x7f0a00f3;

  public static final int center_horizontal = 0x7f0a00f4;

  public static final int center_vertical = 0x7f0a00f5;

  public static final int chain = 0x7f0a00f6;

  /**
   * chain, chain2 and chains run 0xf6, 0xf7 and 0xf8. The bare stem comes first as a prefix, then
   * the digit 2 (50), then the letter s (115).
   */
  public static final int chain2 = 0x7f0a00f7;

  public static final int chains = 0x7f0a00f8;

  public static final int charDelete = 0x7f0a00f9;

  public static final int chart1 = 0x7f0a00fa;

  public static final int chart2 = 0x7f0a00fb;

  public static final int chart2_title = 0x7f0a00fc;

  public static final int chatImgInfo = 0x7f0a00fd;

  public static final int chatInfo = 0x7f0a00fe;

  /**
   * Index 0xff (255), the last entry whose index fits in one byte. The next field rolls over to
   * 0x0100.
   */
  public static final int chatListView = 0x7f0a00ff;

  /**
   * Index 256, so the decimal value is 2131361792 + 256 = 2131362048. Each further block of 256
   * entries raises the third hex byte by one, which gives fixed checkpoints when one of these IDs
   * appears in decimal.
   */
  public static final int chat_blockade_switch = 0x7f0a0100;

  public static final int chat_box_counterpart_avatar = 0x7f0a0101;

  public static final int chat_box_counterpart_box = 0x7f0a0102;

  public static final int chat_box_counterpart_image = 0x7f0a0103;

  public static final int chat_box_counterpart_message = 0x7f0a0104;

  public static final int chat_box_counterpart_name = 0x7f0a0105;

  public static final int chat_box_counterpart_time = 0x7f0a0106;

  public static final int chat_box_my_box = 0x7f0a0107;

  public static final int chat_box_my_image = 0x7f0a0108;

  public static final int chat_box_my_message = 0x7f0a0109;

  public static final int chat_box_my_message_status = 0x7f0a010a;

  public static final int chat_box_my_time = 0x7f0a010b;

  public static final int chat_box_sticker_counterpart_avatar = 0x7f0a010c;

  public static final int chat_box_sticker_counterpart_image = 0x7f0a010d;

  public static final int chat_box_sticker_counterpart_name = 0x7f0a010e;

  public static final int chat_box_sticker_counterpart_time = 0x7f0a010f;

  /**
   * Placed at 0x110, after the four chat_box_sticker_counterpart_ names (0x10c to 0x10f). Where
   * sticker and sticler first differ, 'l' (108) follows 'k' (107), so the two name families do not
   * interleave.
   */
  public static final int chat_box_sticler_my_image = 0x7f0a0110;

  public static final int chat_box_sticler_my_status = 0x7f0a0111;

  public static final int chat_box_sticler_my_time = 0x7f0a0112;

  public static final int chat_extend_bar = 0x7f0a0113;

  public static final int chat_image = 0x7f0a0114;

  public static final int chat_image_blockade = 0x7f0a0115;

  public static final int chat_image_notify = 0x7f0a0116;

  public static final int chat_list_image_blockade = 0x7f0a0117;

  public static final int chat_list_image_notify = 0x7f0a0118;

  public static final int chat_message = 0x7f0a0119;

  public static final int chat_notify_switch = 0x7f0a011a;

  public static final int chat_submit_btn = 0x7f0a011b;

  public static final int check = 0x7f0a011c;

  public static final int checkUpdate = 0x7f0a011d;

  /**
   * checkbox, checkbox_btn and checkbox_know (0x11e to 0x120) all precede checked at 0x121,
   * because at the sixth character 'b' (98) is below 'e' (101). All names sharing a prefix form
   * one unbroken run, headed by the prefix itself when it is a name.
   */
  public static final int checkbox = 0x7f0a011e;

  public static final int checkbox_btn = 0x7f0a011f;

  public static final int checkbox_know = 0x7f0a0120;

  public static final int checked = 0x7f0a0121;

  public static final int chronometer = 0x7f0a0122;

  public static final int circle = 0x7f0a0123;

  public static final int circle_center = 0x7f0a0124;

  public static final int city_area_buttom = 0x7f0a0125;

  public static final int clear_btn = 0x7f0a0126;

  public static final int clear_phonenum_btn = 0x7f0a0127;

  public static final int clear_tagname_btn = 0x7f0a0128;

  public static final int clear_text = 0x7f0a0129;

  public static final int clip_horizontal = 0x7f0a012a;

  public static final int clip_vertical = 0x7f0a012b;

  public static final int clockwise = 0x7f0a012c;

  public static final int closeItem = 0x7f0a012d;

  public static final int close_act = 0x7f0a012e;

  public static final int close_btn = 0x7f0a012f;

  public static final int close_filter = 0x7f0a0130;

  public static final int close_list_btn = 0x7f0a0131;

  public static final int closest = 0x7f0a0132;

  public static final int collapseActionView = 0x7f0a0133;

  public static final int collapsed = 0x7f0a0134;

  public static final int collapsing_toolbar = 0x7f0a0135;

  public static final int color = 0x7f0a0136;

  /**
   * Start of ten com_facebook_ entries, 0x137 to 0x140. They sort before communityContainer
   * because at the fourth character '_' (95) is below 'm' (109).
   */
  public static final int com_facebook_body_frame = 0x7f0a0137;

  public static final int com_facebook_button_xout = 0x7f0a0138;

  public static final int com_facebook_device_auth_instructions = 0x7f0a0139;

  public static final int com_facebook_fragment_container = 0x7f0a013a;

  public static final int com_facebook_login_fragment_progress_bar = 0x7f0a013b;

  public static final int com_facebook_smart_instructions_0 = 0x7f0a013c;

  public static final int com_facebook_smart_instructions_or = 0x7f0a013d;

  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 0x7f0a013e;

  public static final int com_facebook_tooltip_bubble_view_text_body = 0x7f0a013f;

  public static final int com_facebook_tooltip_bubble_view_top_pointer = 0x7f0a0140;

  /**
   * Heads the community run at 0x141 because 'C' (67) precedes '_' (95). The community_ names then
   * fill 0x142 through 0x162, 33 entries in all.
   */
  public static final int communityContainer = 0x7f0a0141;

  public static final int community_age = 0x7f0a0142;

  public static final int community_age_block = 0x7f0a0143;

  public static final int community_block = 0x7f0a0144;

  public static final int community_detail_url = 0x7f0a0145;

  public static final int community_expert_company_info = 0x7f0a0146;

  public static final int community_expert_image = 0x7f0a0147;

  public static final int community_expert_nick = 0x7f0a0148;

  public static final int community_expert_phone_block = 0x7f0a0149;

  public static final int community_expert_tag = 0x7f0a014a;

  public static final int community_hot_degree = 0x7f0a014b;

  public static final int community_households = 0x7f0a014c;

  public static final int community_households_block = 0x7f0a014d;

  public static final int community_icon = 0x7f0a014e;

  public static final int community_img = 0x7f0a014f;

  public static final int community_img_text = 0x7f0a0150;

  public static final int community_info_addr = 0x7f0a0151;

  public static final int community_info_name = 0x7f0a0152;

  public static final int community_info_title = 0x7f0a0153;

  public static final int community_link = 0x7f0a0154;

  public static final int community_main_block = 0x7f0a0155;

  public static final int community_minprice = 0x7f0a0156;

  public static final int community_minprice_block = 0x7f0a0157;

  public static final int community_name = 0x7f0a0158;

  public static final int community_name_sucmsg = 0x7f0a0159;

  public static final int community_nearpoi_1 = 0x7f0a015a;

  public static final int community_nearpoi_2 = 0x7f0a015b;

  public static final int community_planimage_tag = 0x7f0a015c;

  public static final int community_shareratio = 0x7f0a015d;

  public static final int community_shareratio_block = 0x7f0a015e;

  public static final int community_title_block = 0x7f0a015f;

  public static final int community_title_tag = 0x7f0a0160;

  public static final int community_type_text = 0x7f0a0161;

  public static final int community_url_block = 0x7f0a0162;

  public static final int compatible = 0x7f0a0163;

  public static final int compress = 0x7f0a0164;

  public static final int confirm_action = 0x7f0a0165;

  public static final int confirm_button = 0x7f0a0166;

  public static final int confirmation_code = 0x7f0a0167;

  public static final int constraint = 0x7f0a0168;

  public static final int contactFeeContainer = 0x7f0a0169;

  public static final int contactNameBox = 0x7f0a016a;

  public static final int contactNameContainer = 0x7f0a016b;

  public static final int contactTotal = 0x7f0a016c;

  public static final int contact_date_area = 0x7f0a016d;

  public static final int contact_time_area = 0x7f0a016e;

  /**
   * container and container_prods take 0x16f and 0x170, ahead of content at 0x171. Where the stems
   * first differ, 'a' (97) beats 'e' (101).
   */
  public static final int container = 0x7f0a016f;

  public static final int container_prods = 0x7f0a0170;

  public static final int content = 0x7f0a0171;

  /**
   * Digits rank below letters, so content1Title, content1_block and their 2 and 3 variants (0x172
   * to 0x177) come before contentPanel and contentRootView. Within each digit, 'T' (84) before '_'
   * (95) puts the Title name ahead of the _block name.
   */
  public static final int content1Title = 0x7f0a0172;

  public static final int content1_block = 0x7f0a0173;

  public static final int content2Title = 0x7f0a0174;

  public static final int content2_block = 0x7f0a0175;

  public static final int content3Title = 0x7f0a0176;

  public static final int content3_block = 0x7f0a0177;

  public static final int contentPanel = 0x7f0a0178;

  public static final int contentRootView = 0x7f0a0179;

  public static final int contiguous = 0x7f0a017a;

  public static final int continuousVelocity = 0x7f0a017b;

  public static final int coordinator = 0x7f0a017c;

  public static final int cos = 0x7f0a017d;

  public static final int counterclockwise = 0x7f0a017e;

  public static final int cradle = 0x7f0a017f;

  public static final int creditCard = 0x7f0a0180;

  public static final int currentState = 0x7f0a0181;

  /**
   * cust_name, cust_name_block and cust_phone (0x182 to 0x184) precede custom at 0x185, because at
   * the fifth character '_' (95) ranks below 'o' (111). custom then precedes customPanel and
   * custom_bottom_sheet as their prefix.
   */
  public static final int cust_name = 0x7f0a0182;

  public static final int cust_name_block = 0x7f0a0183;

  public static final int cust_phone = 0x7f0a0184;

  public static final int custom = 0x7f0a0185;

  public static final int customPanel = 0x7f0a0186;

  public static final int custom_bottom_sheet = 0x7f0a0187;

  public static final int custom_bottom_sheet_root = 0x7f0a0188;

  public static final int custom_toast_layout = 0x7f0a0189;

  public static final int cut = 0x7f0a018a;

  public static final int dark = 0x7f0a018b;

  public static final int dash = 0x7f0a018c;

  public static final int dataBinding = 0x7f0a018d;

  public static final int date = 0x7f0a018e;

  public static final int date_picker_actions = 0x7f0a018f;

  public static final int decelerate = 0x7f0a0190;

  public static final int decelerateAndComplete = 0x7f0a0191;

  public static final int decor_content_parent = 0x7f0a0192;

  public static final int default_activity_button = 0x7f0a0193;

  public static final int deleteAccountBtn = 0x7f0a0194;

  public static final int deleteAccountContent = 0x7f0a0195;

  public static final int delete_btn = 0x7f0a0196;

  public static final int deltaRelative = 0x7f0a0197;

  public static final int dependency_ordering = 0x7f0a0198;

  public static final int depositContainer = 0x7f0a0199;

  public static final int description = 0x7f0a019a;

  public static final int design_bottom_sheet = 0x7f0a019b;

  public static final int design_menu_item_action_area = 0x7f0a019c;

  public static final int design_menu_item_action_area_stub = 0x7f0a019d;

  public static final int design_menu_item_text = 0x7f0a019e;

  public static final int design_navigation_view = 0x7f0a019f;

  public static final int detail1 = 0x7f0a01a0;

  public static final int detail2 = 0x7f0a01a1;

  public static final int detail_top_block = 0x7f0a01a2;

  public static final int dialog_button = 0x7f0a01a3;

  public static final int dialog_button_cancel = 0x7f0a01a4;

  public static final int dialog_button_submit = 0x7f0a01a5;

  public static final int dialog_button_sure = 0x7f0a01a6;

  public static final int dialog_message_1 = 0x7f0a01a7;

  public static final int dialog_message_2 = 0x7f0a01a8;

  public static final int dialog_title = 0x7f0a01a9;

  public static final int dimensions = 0x7f0a01aa;

  public static final int direct = 0x7f0a01ab;

  public static final int directionContainer = 0x7f0a01ac;

  public static final int disableHome = 0x7f0a01ad;

  public static final int disableIntraAutoTransition = 0x7f0a01ae;

  public static final int disablePostScroll = 0x7f0a01af;

  public static final int disableScroll = 0x7f0a01b0;

  public static final int disabled = 0x7f0a01b1;

  public static final int disjoint = 0x7f0a01b2;

  public static final int display_always = 0x7f0a01b3;

  public static final int distance = 0x7f0a01b4;

  public static final int distance_block = 0x7f0a01b5;

  public static final int distance_poi_all = 0x7f0a01b6;

  public static final int distance_poi_title = 0x7f0a01b7;

  public static final int distance_price_block = 0x7f0a01b8;

  public static final int divider1 = 0x7f0a01b9;

  public static final int do_query_btn = 0x7f0a01ba;

  public static final int domainName = 0x7f0a01bb;

  public static final int down_firstone_head = 0x7f0a01bc;

  public static final int downhead_title = 0x7f0a01bd;

  /**
   * The nine drag entries, dragAnticlockwise to dragView (0x1be to 0x1c6), are ordered by the
   * uppercase letter after drag: A, C, D, E, L, R, S, U, V. That gives 0x1c6 - 0x1be + 1 = 9.
   */
  public static final int dragAnticlockwise = 0x7f0a01be;

  public static final int dragClockwise = 0x7f0a01bf;

  public static final int dragDown = 0x7f0a01c0;

  public static final int dragEnd = 0x7f0a01c1;

  public static final int dragLeft = 0x7f0a01c2;

  public static final int dragRight = 0x7f0a01c3;

  public static final int dragStart = 0x7f0a01c4;

  public static final int dragUp = 0x7f0a01c5;

  public static final int dragView = 0x7f0a01c6;

  public static final int drawer_layout = 0x7f0a01c7;

  public static final int dropdown_menu = 0x7f0a01c8;

  public static final int easeIn = 0x7f0a01c9;

  public static final int easeInOut = 0x7f0a01ca;

  public static final int easeOut = 0x7f0a01cb;

  public static final int east = 0x7f0a01cc;

  public static final int edge = 0x7f0a01cd;

  public static final int edit_login_email = 0x7f0a01ce;

  public static final int edit_login_passwd = 0x7f0a01cf;

  public static final int edit_message = 0x7f0a01d0;

  public static final int edit_other = 0x7f0a01d1;

  public static final int edit_proposal_cell_phone = 0x7f0a01d2;

  public static final int edit_proposal_content = 0x7f0a01d3;

  public static final int edit_proposal_email = 0x7f0a01d4;

  public static final int edit_query = 0x7f0a01d5;

  public static final int edit_reserve_cell = 0x7f0a01d6;

  public static final int edit_reserve_name = 0x7f0a01d7;

  public static final int edit_scrollView = 0x7f0a01d8;

  public static final int edit_text_id = 0x7f0a01d9;

  public static final int edit_text_set_duration = 0x7f0a01da;

  public static final int edit_text_video = 0x7f0a01db;

  public static final int edit_text_youtube = 0x7f0a01dc;

  public static final int edit_txt_remark = 0x7f0a01dd;

  public static final int edmIcon = 0x7f0a01de;

  public static final int edtNcSearch = 0x7f0a01df;

  public static final int edtRentSearch = 0x7f0a01e0;

  public static final int edtSellSearch = 0x7f0a01e1;

  /**
   * Differs from edtSellSearch only by an underscore and letter case, yet holds 0x1e2 against
   * 0x1e1, so each is its own identifier. Both follow edtRentSearch in character order: 'R' 82,
   * 'S' 83, '_' 95.
   */
  public static final int edt_sellSearch = 0x7f0a01e2;

  public static final int elastic = 0x7f0a01e3;

  public static final int elevator_n = 0x7f0a01e4;

  public static final int elevator_options = 0x7f0a01e5;

  public static final int elevator_y = 0x7f0a01e6;

  public static final int email = 0x7f0a01e7;

  public static final int emailEditText = 0x7f0a01e8;

  public static final int embed = 0x7f0a01e9;

  public static final int empty = 0x7f0a01ea;

  public static final int emptyLayout = 0x7f0a01eb;

  /**
   * end (0x1ec) is followed by endDate, endDateBlock and endToStart, and only then by end_padder
   * at 0x1f0. The uppercase continuations D (68) and T (84) rank under '_' (95).
   */
  public static final int end = 0x7f0a01ec;

  public static final int endDate = 0x7f0a01ed;

  public static final int endDateBlock = 0x7f0a01ee;

  public static final int endToStart = 0x7f0a01ef;

  public static final int end_padder = 0x7f0a01f0;

  public static final int enterAlways = 0x7f0a01f1;

  public static final int enterAlwaysCollapsed = 0x7f0a01f2;

  public static final int eof_message = 0x7f0a01f3;

  public static final int equipmentContainer = 0x7f0a01f4;

  public static final int err_msg = 0x7f0a01f5;

  public static final int event_btn = 0x7f0a01f6;

  public static final int exinfo_block = 0x7f0a01f7;

  public static final int exinfo_updivider = 0x7f0a01f8;

  public static final int exitUntilCollapsed = 0x7f0a01f9;

  public static final int expand_activities_button = 0x7f0a01fa;

  public static final int expanded = 0x7f0a01fb;

  public static final int expanded_menu = 0x7f0a01fc;

  public static final int extend_bar = 0x7f0a01fd;

  public static final int extend_bar_inform_item = 0x7f0a01fe;

  public static final int extend_bar_inform_item_image = 0x7f0a01ff;

  /**
   * Index 512, decimal 2131361792 + 512 = 2131362304, the second 256-entry checkpoint.
   */
  public static final int extend_bar_inform_item_text = 0x7f0a0200;

  public static final int extend_bar_left_item = 0x7f0a0201;

  public static final int extend_bar_left_item_image = 0x7f0a0202;

  public static final int extend_bar_left_item_text = 0x7f0a0203;

  public static final int extend_bar_right_item = 0x7f0a0204;

  public static final int extend_bar_right_item_image = 0x7f0a0205;

  public static final int extend_bar_right_item_text = 0x7f0a0206;

  public static final int extend_buttons_container2 = 0x7f0a0207;

  public static final int extraButtonContainer = 0x7f0a0208;

  public static final int extraButtonContainerShadow = 0x7f0a0209;

  public static final int fade = 0x7f0a020a;

  public static final int fake_cbox = 0x7f0a020b;

  public static final int fake_fav = 0x7f0a020c;

  public static final int fake_tab_cont = 0x7f0a020d;

  public static final int fastOutLinearIn = 0x7f0a020e;

  public static final int fastOutSlowIn = 0x7f0a020f;

  public static final int fast_scroller = 0x7f0a0210;

  public static final int fast_scroller_bar = 0x7f0a0211;

  public static final int fast_scroller_bubble = 0x7f0a0212;

  public static final int fast_scroller_handle = 0x7f0a0213;

  public static final int fav_btn = 0x7f0a0214;

  public static final int fav_community_btn = 0x7f0a0215;

  public static final int fav_sheet_title_selected_underline = 0x7f0a0216;

  public static final int fav_sheet_title_text = 0x7f0a0217;

  public static final int fb_btn = 0x7f0a0218;

  public static final int feedbackBlock = 0x7f0a0219;

  public static final int feedbackTxt = 0x7f0a021a;

  /**
   * fill is followed by fillCenter, fillEnd, fillStart, fill_horizontal and fill_vertical (0x21b
   * to 0x220). filled comes only after them, at 0x221, because 'e' (101) ranks above both the
   * uppercase letters and '_' (95).
   */
  public static final int fill = 0x7f0a021b;

  public static final int fillCenter = 0x7f0a021c;

  public static final int fillEnd = 0x7f0a021d;

  public static final int fillStart = 0x7f0a021e;

  public static final int fill_horizontal = 0x7f0a021f;

  public static final int fill_vertical = 0x7f0a0220;

  public static final int filled = 0x7f0a0221;

  public static final int filter_menu_func_all_block = 0x7f0a0222;

  public static final int filter_menu_func_buttom_root = 0x7f0a0223;

  public static final int filter_menu_func_buttom_root_scrollview = 0x7f0a0224;

  public static final int filter_menu_func_root_block = 0x7f0a0225;

  public static final int fitCenter = 0x7f0a0226;

  public static final int fitEnd = 0x7f0a0227;

  public static final int fitStart = 0x7f0a0228;

  public static final int fitToContents = 0x7f0a0229;

  public static final int fitXY = 0x7f0a022a;

  public static final int fixed = 0x7f0a022b;

  public static final int fl_inner = 0x7f0a022c;

  public static final int flag_collapse = 0x7f0a022d;

  public static final int flag_refresh_header = 0x7f0a022e;

  public static final int flag_sticky = 0x7f0a022f;

  public static final int flip = 0x7f0a0230;

  public static final int floatNumericRange = 0x7f0a0231;

  public static final int floating = 0x7f0a0232;

  public static final int floorsContainer = 0x7f0a0233;

  public static final int followEnv = 0x7f0a0234;

  public static final int forever = 0x7f0a0235;

  public static final int forgot_passwd = 0x7f0a0236;

  public static final int fragment_container_view_tag = 0x7f0a0237;

  public static final int fromName = 0x7f0a0238;

  public static final int frost = 0x7f0a0239;

  public static final int full_screen_view_container = 0x7f0a023a;

  public static final int fullscreen = 0x7f0a023b;

  public static final int fullscreen_header = 0x7f0a023c;

  public static final int func_title = 0x7f0a023d;

  public static final int func_title_block = 0x7f0a023e;

  public static final int funcbar = 0x7f0a023f;

  public static final int funcs = 0x7f0a0240;

  public static final int furnitureContainer = 0x7f0a0241;

  public static final int garageContainer = 0x7f0a0242;

  public static final int gender_container = 0x7f0a0243;

  public static final int ghost_view = 0x7f0a0244;

  public static final int ghost_view_holder = 0x7f0a0245;

  public static final int give_zennotia_5start = 0x7f0a0246;

  public static final int glide_custom_view_target_tag = 0x7f0a0247;

  /**
   * go_fav_list precedes the fifteen go_item_ names (0x249 to 0x257). Those are arranged by the
   * word after item: communityinfo, detail, func, noncommunity_realpriceinfo, special. Each word's
   * btn, btn_block and underline entries stay together because they share a prefix.
   */
  public static final int go_fav_list = 0x7f0a0248;

  public static final int go_item_communityinfo_btn = 0x7f0a0249;

  public static final int go_item_communityinfo_btn_block = 0x7f0a024a;

  public static final int go_item_communityinfo_underline = 0x7f0a024b;

  public static final int go_item_detail_btn = 0x7f0a024c;

  public static final int go_item_detail_btn_block = 0x7f0a024d;

  public static final int go_item_detail_underline = 0x7f0a024e;

  public static final int go_item_func_btn = 0x7f0a024f;

  public static final int go_item_func_btn_block = 0x7f0a0250;

  public static final int go_item_func_underline = 0x7f0a0251;

  public static final int go_item_noncommunity_realpriceinfo_btn = 0x7f0a0252;

  public static final int go_item_noncommunity_realpriceinfo_btn_block = 0x7f0a0253;

  public static final int go_item_noncommunity_realpriceinfo_underline = 0x7f0a0254;

  public static final int go_item_special_btn = 0x7f0a0255;

  public static final int go_item_special_btn_block = 0x7f0a0256;

  public static final int go_item_special_underline = 0x7f0a0257;

  public static final int go_search_func = 0x7f0a0258;

  public static final int gone = 0x7f0a0259;

  public static final int goto_favlist_btn = 0x7f0a025a;

  public static final int goto_recomm_btn = 0x7f0a025b;

  public static final int graph = 0x7f0a025c;

  public static final int graph_wrap = 0x7f0a025d;

  /**
   * gridView_chat_image_detail and gridview are adjacent at 0x25e and 0x25f but distinct.
   * Uppercase V (86) ranks below lowercase v (118).
   */
  public static final int gridView_chat_image_detail = 0x7f0a025e;

  public static final int gridview = 0x7f0a025f;

  public static final int group_divider = 0x7f0a0260;

  public static final int grouping = 0x7f0a0261;

  public static final int groups = 0x7f0a0262;

  public static final int hasNetworkContainer = 0x7f0a0263;

  /**
   * header at 0x264 is followed by headerBlock, then header_title, header_title_icon and
   * header_title_text (0x265 to 0x268). 'B' (66) ranks below '_' (95).
   */
  public static final int header = 0x7f0a0264;

  public static final int headerBlock = 0x7f0a0265;

  public static final int header_title = 0x7f0a0266;

  public static final int header_title_icon = 0x7f0a0267;

  public static final int header_title_text = 0x7f0a0268;

  public static final int hidden = 0x7f0a0269;

  public static final int hidden_check_btn = 0x7f0a026a;

  public static final int hide_ime_id = 0x7f0a026b;

  public static final int hideable = 0x7f0a026c;

  public static final int hname = 0x7f0a026d;

  public static final int hnameContainer = 0x7f0a026e;

  public static final int home = 0x7f0a026f;

  public static final int homeAsUp = 0x7f0a0270;

  public static final int home_fragment_login = 0x7f0a0271;

  public static final int honorRequest = 0x7f0a0272;

  public static final int horizontal = 0x7f0a0273;

  public static final int horizontal_only = 0x7f0a0274;

  public static final int houseAgeContainer = 0x7f0a0275;

  public static final int houseImageSelectNumber = 0x7f0a0276;

  public static final int hrContact = 0x7f0a0277;

  public static final int hrEnv = 0x7f0a0278;

  public static final int hrInfo = 0x7f0a0279;

  public static final int hrRemark = 0x7f0a027a;

  public static final int hybrid = 0x7f0a027b;

  /**
   * The ic_ names (0x27c to 0x281) precede icon (0x282), because '_' (95) ranks below 'o' (111).
   */
  public static final int ic_actionbar_right = 0x7f0a027c;

  public static final int ic_actionbar_right2 = 0x7f0a027d;

  public static final int ic_close = 0x7f0a027e;

  public static final int ic_info = 0x7f0a027f;

  public static final int ic_info1 = 0x7f0a0280;

  public static final int ic_line_img = 0x7f0a0281;

  public static final int icon = 0x7f0a0282;

  public static final int icon_actionbar_previous = 0x7f0a0283;

  public static final int icon_group = 0x7f0a0284;

  public static final int icon_only = 0x7f0a0285;

  public static final int identify_container = 0x7f0a0286;

  public static final int ifRoom = 0x7f0a0287;

  public static final int ignore = 0x7f0a0288;

  public static final int ignoreRequest = 0x7f0a0289;

  /**
   * Opens a run ordered by the character after the stem: 'C' 67, then 'V' 86, then '_' 95, then
   * 's' 115. So imageContent and imageView come first, then imageView_adapter_image_select, then
   * the image_ names, with imagesPager last at 0x294.
   */
  public static final int image = 0x7f0a028a;

  public static final int imageContent = 0x7f0a028b;

  public static final int imageView = 0x7f0a028c;

  public static final int imageView_adapter_image_select = 0x7f0a028d;

  public static final int imageView_layout_select = 0x7f0a028e;

  public static final int image_chat_image_list_item_option = 0x7f0a028f;

  public static final int image_intr4 = 0x7f0a0290;

  public static final int image_intr_his2 = 0x7f0a0291;

  public static final int image_refresh = 0x7f0a0292;

  public static final int image_view_icon = 0x7f0a0293;

  public static final int imagesPager = 0x7f0a0294;

  /**
   * The img names run from here at 0x295 to img_shadow at 0x2a6. They sit after every image name
   * because at the third character 'g' (103) follows 'a' (97).
   */
  public static final int imgItemContactCover = 0x7f0a0295;

  public static final int imgItemContactInfo = 0x7f0a0296;

  public static final int imgItemContactOnline = 0x7f0a0297;

  public static final int imgItemContactTelIcon = 0x7f0a0298;

  public static final int imgItemDetailBigImage = 0x7f0a0299;

  public static final int imgItemDetailBigImageText = 0x7f0a029a;

  public static final int imgItemDetailBigVideo = 0x7f0a029b;

  public static final int imgItemDetailBigVideoErr = 0x7f0a029c;

  public static final int imgItemDetailCert = 0x7f0a029d;

  public static final int imgItemDetailStroe = 0x7f0a029e;

  public static final int imgItemFocus = 0x7f0a029f;

  public static final int imgItemFocus2 = 0x7f0a02a0;

  public static final int imgItemPhoto = 0x7f0a02a1;

  public static final int imgItemPhotoWrap = 0x7f0a02a2;

  public static final int imgOptionIcon = 0x7f0a02a3;

  public static final int imgSingleItemMap = 0x7f0a02a4;

  public static final int img_buyer_photo = 0x7f0a02a5;

  public static final int img_shadow = 0x7f0a02a6;

  public static final int immediateStop = 0x7f0a02a7;

  public static final int immigrateDateContainer = 0x7f0a02a8;

  public static final int include = 0x7f0a02a9;

  public static final int include_contact = 0x7f0a02aa;

  public static final int include_info = 0x7f0a02ab;

  public static final int included = 0x7f0a02ac;

  public static final int indeterminate = 0x7f0a02ad;

  public static final int industryContainer = 0x7f0a02ae;

  public static final int info = 0x7f0a02af;

  public static final int info_block = 0x7f0a02b0;

  public static final int inform_btn = 0x7f0a02b1;

  public static final int inline = 0x7f0a02b2;

  public static final int innerInfo = 0x7f0a02b3;

  public static final int innerlistView = 0x7f0a02b4;

  /**
   * inputRangeEnd and inputRangeStart precede input_block and the input_max and input_min names,
   * together spanning 0x2b5 to 0x2bb. The camel-case R (82) outranks nothing above '_' (95).
   */
  public static final int inputRangeEnd = 0x7f0a02b5;

  public static final int inputRangeStart = 0x7f0a02b6;

  public static final int input_block = 0x7f0a02b7;

  public static final int input_max = 0x7f0a02b8;

  public static final int input_max_unit = 0x7f0a02b9;

  public static final int input_min = 0x7f0a02ba;

  public static final int input_min_unit = 0x7f0a02bb;

  public static final int inside = 0x7f0a02bc;

  public static final int instockAd = 0x7f0a02bd;

  public static final int instockAdClose = 0x7f0a02be;

  public static final int instockAdContent = 0x7f0a02bf;

  public static final int instockAdTitle = 0x7f0a02c0;

  public static final int interactive = 0x7f0a02c1;

  public static final int interactiveLayout = 0x7f0a02c2;

  public static final int invisible = 0x7f0a02c3;

  public static final int inward = 0x7f0a02c4;

  public static final int ipAddress = 0x7f0a02c5;

  public static final int is_pooling_container_tag = 0x7f0a02c6;

  public static final int italic = 0x7f0a02c7;

  /**
   * itemCount, itemCountBlock and itemCountBlockBottomDivider (0x2c8 to 0x2ca) run in prefix
   * order. Each name extends the one before it, so each lands directly after its stem.
   */
  public static final int itemCount = 0x7f0a02c8;

  public static final int itemCountBlock = 0x7f0a02c9;

  public static final int itemCountBlockBottomDivider = 0x7f0a02ca;

  public static final int itemDetailEnvSep = 0x7f0a02cb;

  public static final int itemDetailEvn = 0x7f0a02cc;

  public static final int itemDetailItemContact = 0x7f0a02cd;

  public static final int itemDetailNameTitle = 0x7f0a02ce;

  public static final int itemDetailReserveForm = 0x7f0a02cf;

  public static final int itemImage = 0x7f0a02d0;

  public static final int itemList = 0x7f0a02d1;

  public static final int itemSearchOptionDetail = 0x7f0a02d2;

  /**
   * First underscored item name, at 0x2d3, right after itemSearchOptionDetail at 0x2d2. Every
   * camel-case item name, with an uppercase letter after the stem, ranks ahead of item_.
   */
  public static final int item_about_zennotia = 0x7f0a02d3;

  public static final int item_address = 0x7f0a02d4;

  public static final int item_age = 0x7f0a02d5;

  public static final int item_community_hot_degree = 0x7f0a02d6;

  public static final int item_contain = 0x7f0a02d7;

  public static final int item_contain_main = 0x7f0a02d8;

  public static final int item_content = 0x7f0a02d9;

  public static final int item_data = 0x7f0a02da;

  public static final int item_delete_account = 0x7f0a02db;

  public static final int item_go_funcs_block = 0x7f0a02dc;

  public static final int item_households = 0x7f0a02dd;

  public static final int item_img = 0x7f0a02de;

  public static final int item_name = 0x7f0a02df;

  public static final int item_name_title = 0x7f0a02e0;

  public static final int item_name_u = 0x7f0a02e1;

  public static final int item_price = 0x7f0a02e2;

  public static final int item_price_range = 0x7f0a02e3;

  public static final int item_priv_pol = 0x7f0a02e4;

  public static final int item_publish_adapter_root = 0x7f0a02e5;

  public static final int item_room_range = 0x7f0a02e6;

  public static final int item_root_view = 0x7f0a02e7;

  public static final int item_setting_image = 0x7f0a02e8;

  public static final int item_setting_image2 = 0x7f0a02e9;

  public static final int item_size = 0x7f0a02ea;

  public static final int item_size_range = 0x7f0a02eb;

  public static final int item_style = 0x7f0a02ec;

  public static final int item_touch_helper_previous_elevation = 0x7f0a02ed;

  public static final int item_type = 0x7f0a02ee;

  public static final int iv_clear = 0x7f0a02ef;

  public static final int iv_image = 0x7f0a02f0;

  public static final int iv_media = 0x7f0a02f1;

  public static final int iv_scroller_bg = 0x7f0a02f2;

  public static final int iv_scroller_indicator = 0x7f0a02f3;

  public static final int joinAgentBtn = 0x7f0a02f4;

  public static final int joinGeneralBtn = 0x7f0a02f5;

  public static final int joinHomeownerBtn = 0x7f0a02f6;

  public static final int jumpToEnd = 0x7f0a02f7;

  public static final int jumpToStart = 0x7f0a02f8;

  public static final int labeled = 0x7f0a02f9;

  public static final int large = 0x7f0a02fa;

  public static final int last_hist_msg = 0x7f0a02fb;

  public static final int lay_sub = 0x7f0a02fc;

  public static final int layout = 0x7f0a02fd;

  public static final int layoutContainer = 0x7f0a02fe;

  public static final int layoutImageSelectNumber = 0x7f0a02ff;

  public static final int layout_content = 0x7f0a0300;

  public static final int layout_selected_album_drop_down = 0x7f0a0301;

  public static final int layout_ted_image_picker_partial_access_manage = 0x7f0a0302;

  /**
   * left (0x303) precedes leftToRight, then left_center, left_menu, left_menu_badge and
   * left_menu_layout. legacy follows them all at 0x309, because at the third character 'f' (102)
   * precedes 'g' (103).
   */
  public static final int left = 0x7f0a0303;

  public static final int leftToRight = 0x7f0a0304;

  public static final int left_center = 0x7f0a0305;

  public static final int left_menu = 0x7f0a0306;

  public static final int left_menu_badge = 0x7f0a0307;

  public static final int left_menu_layout = 0x7f0a0308;

  public static final int legacy = 0x7f0a0309;

  public static final int light = 0x7f0a030a;

  /**
   * line1 and line3 hold adjacent values, 0x30b and 0x30c. No line2 field exists, and the values
   * leave no gap for absent names, so a numeric suffix says nothing about the entry index.
   */
  public static final int line1 = 0x7f0a030b;

  public static final int line3 = 0x7f0a030c;

  public static final int lineView = 0x7f0a030d;

  public static final int line_actionbar_right = 0x7f0a030e;

  public static final int line_actionbar_right2 = 0x7f0a030f;

  public static final int line_add = 0x7f0a0310;

  public static final int line_add_imageView = 0x7f0a0311;

  public static final int line_qrcode_link = 0x7f0a0312;

  public static final int line_qrcode_link_pic = 0x7f0a0313;

  /**
   * linear at 0x314 follows the whole line_ family, because at the fifth character '_' (95) ranks
   * below 'a' (97). linearLayout and its underscored extensions then precede linearOutSlowIn.
   */
  public static final int linear = 0x7f0a0314;

  public static final int linearLayout = 0x7f0a0315;

  public static final int linearLayout_5_vip_container = 0x7f0a0316;

  public static final int linearLayout_publish_item_info = 0x7f0a0317;

  public static final int linearLayout_solo_container = 0x7f0a0318;

  public static final int linearOutSlowIn = 0x7f0a0319;

  public static final int linearSearchHistoryDetail = 0x7f0a031a;

  public static final int linearSearchHistoryEmpty = 0x7f0a031b;

  public static final int linear_input_area = 0x7f0a031c;

  public static final int linear_input_area_container = 0x7f0a031d;

  public static final int listMode = 0x7f0a031e;

  /**
   * listView (0x31f) and listview (0x328) differ only in the case of one letter and are nine
   * entries apart. The other listView names, list_divider and list_item lie between them.
   */
  public static final int listView = 0x7f0a031f;

  public static final int listViewItemList = 0x7f0a0320;

  public static final int listViewSearchHistoryList = 0x7f0a0321;

  public static final int listViewSearchOption = 0x7f0a0322;

  public static final int listViewSearchOption2 = 0x7f0a0323;

  public static final int listView_agent_reservation = 0x7f0a0324;

  public static final int listView_my_reservation = 0x7f0a0325;

  public static final int list_divider = 0x7f0a0326;

  public static final int list_item = 0x7f0a0327;

  public static final int listview = 0x7f0a0328;

  public static final int listview_parent = 0x7f0a0329;

  public static final int live_with_landlord_container = 0x7f0a032a;

  public static final int loading_view = 0x7f0a032b;

  public static final int location_btn = 0x7f0a032c;

  public static final int location_desc = 0x7f0a032d;

  public static final int log_mem_cel_ema = 0x7f0a032e;

  public static final int log_mem_cel_nic = 0x7f0a032f;

  public static final int log_mem_cel_ritnum = 0x7f0a0330;

  public static final int log_mem_cel_sitnum = 0x7f0a0331;

  public static final int login = 0x7f0a0332;

  public static final int login_btn = 0x7f0a0333;

  public static final int login_container = 0x7f0a0334;

  /**
   * The first m name. The digit 3 (51) ranks below every letter, so m3_side_sheet at 0x335
   * precedes mainLayout at 0x336.
   */
  public static final int m3_side_sheet = 0x7f0a0335;

  public static final int mainLayout = 0x7f0a0336;

  public static final int mainSizeContainer = 0x7f0a0337;

  public static final int main_content = 0x7f0a0338;

  public static final int main_content_block = 0x7f0a0339;

  public static final int main_title = 0x7f0a033a;

  public static final int manageDescContainer = 0x7f0a033b;

  public static final int managementContainer = 0x7f0a033c;

  public static final int manualOnly = 0x7f0a033d;

  public static final int map = 0x7f0a033e;

  public static final int map_floating_action = 0x7f0a033f;

  public static final int map_search_filter_view = 0x7f0a0340;

  public static final int margin = 0x7f0a0341;

  public static final int marketBlock = 0x7f0a0342;

  public static final int marketContainer = 0x7f0a0343;

  public static final int marquee = 0x7f0a0344;

  public static final int masked = 0x7f0a0345;

  public static final int match_constraint = 0x7f0a0346;

  public static final int match_parent = 0x7f0a0347;

  /**
   * Start of 20 material_ entries, 0x348 to 0x35b. They come after match_parent (0x347) because,
   * where material and match first differ, 'e' (101) follows 'c' (99).
   */
  public static final int material_clock_display = 0x7f0a0348;

  public static final int material_clock_display_and_toggle = 0x7f0a0349;

  public static final int material_clock_face = 0x7f0a034a;

  public static final int material_clock_hand = 0x7f0a034b;

  public static final int material_clock_level = 0x7f0a034c;

  public static final int material_clock_period_am_button = 0x7f0a034d;

  public static final int material_clock_period_pm_button = 0x7f0a034e;

  public static final int material_clock_period_toggle = 0x7f0a034f;

  public static final int material_hour_text_input = 0x7f0a0350;

  public static final int material_hour_tv = 0x7f0a0351;

  public static final int material_label = 0x7f0a0352;

  public static final int material_minute_text_input = 0x7f0a0353;

  public static final int material_minute_tv = 0x7f0a0354;

  public static final int material_textinput_timepicker = 0x7f0a0355;

  public static final int material_timepicker_cancel_button = 0x7f0a0356;

  public static final int material_timepicker_container = 0x7f0a0357;

  public static final int material_timepicker_mode_button = 0x7f0a0358;

  public static final int material_timepicker_ok_button = 0x7f0a0359;

  public static final int material_timepicker_view = 0x7f0a035a;

  public static final int material_value_index = 0x7f0a035b;

  public static final int matrix = 0x7f0a035c;

  /**
   * Start of 30 mdtp_ entries, 0x35d to 0x37a. They follow matrix at 0x35c because at the second
   * character 'd' (100) follows 'a' (97).
   */
  public static final int mdtp_am_label = 0x7f0a035d;

  public static final int mdtp_ampm_layout = 0x7f0a035e;

  public static final int mdtp_animator = 0x7f0a035f;

  /**
   * Index 864 = 0x360, the exact middle of the 1729 entries: 864 fields lie before it and 864
   * after. Its decimal value is 2131361792 + 864 = 2131362656.
   */
  public static final int mdtp_cancel = 0x7f0a0360;

  public static final int mdtp_center_view = 0x7f0a0361;

  public static final int mdtp_date_picker_day = 0x7f0a0362;

  public static final int mdtp_date_picker_header = 0x7f0a0363;

  public static final int mdtp_date_picker_month = 0x7f0a0364;

  public static final int mdtp_date_picker_month_and_day = 0x7f0a0365;

  public static final int mdtp_date_picker_year = 0x7f0a0366;

  public static final int mdtp_day_picker_selected_date_layout = 0x7f0a0367;

  public static final int mdtp_done_background = 0x7f0a0368;

  public static final int mdtp_hour_space = 0x7f0a0369;

  public static final int mdtp_hours = 0x7f0a036a;

  public static final int mdtp_minutes = 0x7f0a036b;

  public static final int mdtp_minutes_space = 0x7f0a036c;

  public static final int mdtp_month_text_view = 0x7f0a036d;

  public static final int mdtp_next_month_arrow = 0x7f0a036e;

  public static final int mdtp_ok = 0x7f0a036f;

  public static final int mdtp_pm_label = 0x7f0a0370;

  public static final int mdtp_previous_month_arrow = 0x7f0a0371;

  public static final int mdtp_seconds = 0x7f0a0372;

  public static final int mdtp_seconds_space = 0x7f0a0373;

  public static final int mdtp_separator = 0x7f0a0374;

  public static final int mdtp_separator_seconds = 0x7f0a0375;

  public static final int mdtp_time_display = 0x7f0a0376;

  public static final int mdtp_time_display_background = 0x7f0a0377;

  public static final int mdtp_time_picker = 0x7f0a0378;

  public static final int mdtp_time_picker_dialog = 0x7f0a0379;

  public static final int mdtp_time_picker_header = 0x7f0a037a;

  public static final int media_actions = 0x7f0a037b;

  public static final int memberIdentBtn = 0x7f0a037c;

  public static final int memberMobileVerifyAgainBtn = 0x7f0a037d;

  public static final int memberMobileVerifyBtn = 0x7f0a037e;

  public static final int menu_badge = 0x7f0a037f;

  public static final int menu_badge_icon = 0x7f0a0380;

  /**
   * message (0x381) is followed by messageContainer, messageContainer3 and messageContainerParent,
   * with the digit 3 (51) ahead of 'P' (80). Next come messageDate, messageTextView and
   * messageTitleBar, then message_count and message_title. messagesContainer is last at 0x38a,
   * since 's' (115) outranks '_' (95).
   */
  public static final int message = 0x7f0a0381;

  public static final int messageContainer = 0x7f0a0382;

  public static final int messageContainer3 = 0x7f0a0383;

  public static final int messageContainerParent = 0x7f0a0384;

  public static final int messageDate = 0x7f0a0385;

  public static final int messageTextView = 0x7f0a0386;

  public static final int messageTitleBar = 0x7f0a0387;

  public static final int message_count = 0x7f0a0388;

  public static final int message_title = 0x7f0a0389;

  public static final int messagesContainer = 0x7f0a038a;

  public static final int middle = 0x7f0a038b;

  public static final int mini = 0x7f0a038c;

  public static final int missing_word = 0x7f0a038d;

  public static final int mktToinstock = 0x7f0a038e;

  public static final int mobileEditText = 0x7f0a038f;

  public static final int mobileTextView = 0x7f0a0390;

  public static final int mobileVerifyCodeBtn = 0x7f0a0391;

  public static final int month_grid = 0x7f0a0392;

  public static final int month_navigation_bar = 0x7f0a0393;

  public static final int month_navigation_fragment_toggle = 0x7f0a0394;

  public static final int month_navigation_next = 0x7f0a0395;

  public static final int month_navigation_previous = 0x7f0a0396;

  public static final int month_title = 0x7f0a0397;

  public static final int more_action_block = 0x7f0a0398;

  public static final int more_buttom = 0x7f0a0399;

  public static final int more_pic_btn = 0x7f0a039a;

  public static final int motion_base = 0x7f0a039b;

  public static final int move_out_area_msg = 0x7f0a039c;

  public static final int msg_area_block = 0x7f0a039d;

  public static final int msg_content = 0x7f0a039e;

  public static final int msg_title = 0x7f0a039f;

  public static final int msg_video_err = 0x7f0a03a0;

  public static final int msg_youtube_err = 0x7f0a03a1;

  /**
   * Start of 23 mtrl_ entries, 0x3a2 to 0x3b8. They follow msg_youtube_err because at the second
   * character 't' (116) ranks above 's' (115).
   */
  public static final int mtrl_anchor_parent = 0x7f0a03a2;

  public static final int mtrl_calendar_day_selector_frame = 0x7f0a03a3;

  public static final int mtrl_calendar_days_of_week = 0x7f0a03a4;

  public static final int mtrl_calendar_frame = 0x7f0a03a5;

  public static final int mtrl_calendar_main_pane = 0x7f0a03a6;

  public static final int mtrl_calendar_months = 0x7f0a03a7;

  public static final int mtrl_calendar_selection_frame = 0x7f0a03a8;

  public static final int mtrl_calendar_text_input_frame = 0x7f0a03a9;

  public static final int mtrl_calendar_year_selector_frame = 0x7f0a03aa;

  public static final int mtrl_card_checked_layer_id = 0x7f0a03ab;

  public static final int mtrl_child_content_container = 0x7f0a03ac;

  public static final int mtrl_internal_children_alpha_tag = 0x7f0a03ad;

  public static final int mtrl_motion_snapshot_view = 0x7f0a03ae;

  public static final int mtrl_picker_fullscreen = 0x7f0a03af;

  public static final int mtrl_picker_header = 0x7f0a03b0;

  public static final int mtrl_picker_header_selection_text = 0x7f0a03b1;

  public static final int mtrl_picker_header_title_and_selection = 0x7f0a03b2;

  public static final int mtrl_picker_header_toggle = 0x7f0a03b3;

  public static final int mtrl_picker_text_input_date = 0x7f0a03b4;

  public static final int mtrl_picker_text_input_range_end = 0x7f0a03b5;

  public static final int mtrl_picker_text_input_range_start = 0x7f0a03b6;

  public static final int mtrl_picker_title_text = 0x7f0a03b7;

  public static final int mtrl_view_tag_bottom_padding = 0x7f0a03b8;

  public static final int multi_line_radio_group_default_radio_button = 0x7f0a03b9;

  public static final int multi_line_radio_group_default_table_layout = 0x7f0a03ba;

  public static final int multi_line_radio_group_default_table_row = 0x7f0a03bb;

  public static final int multi_page = 0x7f0a03bc;

  public static final int multi_page_overlap = 0x7f0a03bd;

  public static final int multi_page_scale = 0x7f0a03be;

  public static final int multiply = 0x7f0a03bf;

  public static final int mvf_tip = 0x7f0a03c0;

  public static final int mvf_tip1 = 0x7f0a03c1;

  public static final int mvf_tip2 = 0x7f0a03c2;

  public static final int mvf_tip3 = 0x7f0a03c3;

  public static final int my_feedback = 0x7f0a03c4;

  public static final int my_feedback_cell = 0x7f0a03c5;

  public static final int my_feedback_charge = 0x7f0a03c6;

  public static final int my_feedback_contacted = 0x7f0a03c7;

  public static final int my_feedback_no_contacted = 0x7f0a03c8;

  public static final int my_feedback_status = 0x7f0a03c9;

  public static final int my_feedback_tel = 0x7f0a03ca;

  public static final int my_no_reservation = 0x7f0a03cb;

  public static final int name_errmsg = 0x7f0a03cc;

  public static final int navigation_bar_item_active_indicator_view = 0x7f0a03cd;

  public static final int navigation_bar_item_icon_container = 0x7f0a03ce;

  public static final int navigation_bar_item_icon_view = 0x7f0a03cf;

  public static final int navigation_bar_item_labels_group = 0x7f0a03d0;

  public static final int navigation_bar_item_large_label_view = 0x7f0a03d1;

  public static final int navigation_bar_item_small_label_view = 0x7f0a03d2;

  public static final int navigation_header_container = 0x7f0a03d3;

  public static final int nc_maindata_block = 0x7f0a03d4;

  public static final int near_bubble_msg = 0x7f0a03d5;

  /**
   * never, neverCompleteToEnd, neverCompleteToStart and never_display occupy 0x3d6 to 0x3d9. Here
   * again the uppercase continuations come ahead of the underscore.
   */
  public static final int never = 0x7f0a03d6;

  public static final int neverCompleteToEnd = 0x7f0a03d7;

  public static final int neverCompleteToStart = 0x7f0a03d8;

  public static final int never_display = 0x7f0a03d9;

  public static final int newupitem_count_info = 0x7f0a03da;

  public static final int newupitem_count_info_block = 0x7f0a03db;

  public static final int newupitem_count_info_icon = 0x7f0a03dc;

  public static final int next = 0x7f0a03dd;

  public static final int next_root = 0x7f0a03de;

  public static final int noChatListInfo = 0x7f0a03df;

  public static final int noChatListLayout = 0x7f0a03e0;

  public static final int noChatListTitle = 0x7f0a03e1;

  public static final int noScroll = 0x7f0a03e2;

  public static final int noState = 0x7f0a03e3;

  public static final int nocheck = 0x7f0a03e4;

  public static final int nomore_item = 0x7f0a03e5;

  public static final int non_item_msg = 0x7f0a03e6;

  public static final int none = 0x7f0a03e7;

  public static final int normal = 0x7f0a03e8;

  public static final int north = 0x7f0a03e9;

  public static final int notReadMsgCount = 0x7f0a03ea;

  public static final int not_found_block = 0x7f0a03eb;

  public static final int not_found_block_second = 0x7f0a03ec;

  public static final int notification_background = 0x7f0a03ed;

  public static final int notification_main_column = 0x7f0a03ee;

  public static final int notification_main_column_container = 0x7f0a03ef;

  public static final int nt_set_advance_sw = 0x7f0a03f0;

  public static final int nt_set_price_cut_sw = 0x7f0a03f1;

  public static final int nt_set_recom_new_sw = 0x7f0a03f2;

  public static final int nt_set_recom_sw = 0x7f0a03f3;

  public static final int numeric = 0x7f0a03f4;

  public static final int numericRange = 0x7f0a03f5;

  /**
   * off (0x3f6) and off_cover_layer (0x3f7) precede on (0x3f8), because at the second character
   * 'f' (102) is below 'n' (110).
   */
  public static final int off = 0x7f0a03f6;

  public static final int off_cover_layer = 0x7f0a03f7;

  public static final int on = 0x7f0a03f8;

  public static final int onAttachStateChangeListener = 0x7f0a03f9;

  public static final int onDateChanged = 0x7f0a03fa;

  public static final int onInterceptTouchReturnSwipe = 0x7f0a03fb;

  public static final int open_graph = 0x7f0a03fc;

  /**
   * Precedes the 13 open_search_view_ names (0x3fe to 0x40a), because 'b' (98) is below 'v' (118).
   */
  public static final int open_search_bar_text_view = 0x7f0a03fd;

  public static final int open_search_view_background = 0x7f0a03fe;

  public static final int open_search_view_clear_button = 0x7f0a03ff;

  /**
   * Index 1024, decimal 2131361792 + 1024 = 2131362816, the fourth 256-entry checkpoint.
   */
  public static final int open_search_view_content_container = 0x7f0a0400;

  public static final int open_search_view_divider = 0x7f0a0401;

  public static final int open_search_view_dummy_toolbar = 0x7f0a0402;

  public static final int open_search_view_edit_text = 0x7f0a0403;

  public static final int open_search_view_header_container = 0x7f0a0404;

  public static final int open_search_view_root = 0x7f0a0405;

  public static final int open_search_view_scrim = 0x7f0a0406;

  public static final int open_search_view_search_prefix = 0x7f0a0407;

  public static final int open_search_view_status_bar_spacer = 0x7f0a0408;

  public static final int open_search_view_toolbar = 0x7f0a0409;

  public static final int open_search_view_toolbar_container = 0x7f0a040a;

  /**
   * option1, option2, option3 and options run 0x40b to 0x40e, with the digits ahead of 's'.
   * options_title then follows options as its extension.
   */
  public static final int option1 = 0x7f0a040b;

  public static final int option2 = 0x7f0a040c;

  public static final int option3 = 0x7f0a040d;

  public static final int options = 0x7f0a040e;

  public static final int options_title = 0x7f0a040f;

  public static final int otherRemarkSep = 0x7f0a0410;

  public static final int otherSizeContainer = 0x7f0a0411;

  public static final int other_btn_logout = 0x7f0a0412;

  public static final int other_item_checkUpdate = 0x7f0a0413;

  public static final int other_item_checkUpdate_imageView = 0x7f0a0414;

  public static final int other_item_lower = 0x7f0a0415;

  public static final int other_item_news = 0x7f0a0416;

  public static final int other_item_news_imageView = 0x7f0a0417;

  public static final int other_item_noti = 0x7f0a0418;

  public static final int other_item_noti_imageView = 0x7f0a0419;

  public static final int other_item_proposal = 0x7f0a041a;

  public static final int other_item_proposal_imageView = 0x7f0a041b;

  public static final int other_item_user_guider = 0x7f0a041c;

  public static final int other_item_user_guider_imageView = 0x7f0a041d;

  public static final int out_msg_cityarea_msg = 0x7f0a041e;

  public static final int out_msg_middle_txt = 0x7f0a041f;

  public static final int out_msg_type_title = 0x7f0a0420;

  public static final int outer_root_block = 0x7f0a0421;

  public static final int outline = 0x7f0a0422;

  public static final int outside = 0x7f0a0423;

  public static final int outward = 0x7f0a0424;

  public static final int overshoot = 0x7f0a0425;

  public static final int packed = 0x7f0a0426;

  /**
   * page, pageInfo and pageInfoButton precede pager (0x42a). At the fifth character uppercase I
   * (73) ranks below lowercase r (114).
   */
  public static final int page = 0x7f0a0427;

  public static final int pageInfo = 0x7f0a0428;

  public static final int pageInfoButton = 0x7f0a0429;

  public static final int pager = 0x7f0a042a;

  public static final int parallax = 0x7f0a042b;

  public static final int parent = 0x7f0a042c;

  public static final int parentPanel = 0x7f0a042d;

  public static final int parentRelative = 0x7f0a042e;

  public static final int parent_matrix = 0x7f0a042f;

  public static final int parent_recyclerView = 0x7f0a0430;

  public static final int parkContainer = 0x7f0a0431;

  public static final int parkingContainer = 0x7f0a0432;

  public static final int parkingSizeContainer = 0x7f0a0433;

  public static final int partitionContainer = 0x7f0a0434;

  public static final int passwordEditText = 0x7f0a0435;

  public static final int password_toggle = 0x7f0a0436;

  public static final int path = 0x7f0a0437;

  public static final int pathRelative = 0x7f0a0438;

  public static final int peekHeight = 0x7f0a0439;

  public static final int percent = 0x7f0a043a;

  public static final int performance = 0x7f0a043b;

  public static final int personFullName = 0x7f0a043c;

  public static final int personName = 0x7f0a043d;

  public static final int phone = 0x7f0a043e;

  public static final int phone_errmsg = 0x7f0a043f;

  public static final int phone_number = 0x7f0a0440;

  public static final int phone_number_msg_left = 0x7f0a0441;

  public static final int phone_number_msg_right = 0x7f0a0442;

  public static final int phone_number_submit = 0x7f0a0443;

  public static final int pin = 0x7f0a0444;

  public static final int pivot = 0x7f0a0445;

  public static final int pooling_container_listener_holder_tag = 0x7f0a0446;

  public static final int popularIcon = 0x7f0a0447;

  public static final int popular_block = 0x7f0a0448;

  public static final int popup_image = 0x7f0a0449;

  public static final int popup_message = 0x7f0a044a;

  public static final int popup_negative_button = 0x7f0a044b;

  public static final int popup_positive_button = 0x7f0a044c;

  public static final int popup_unread = 0x7f0a044d;

  public static final int position = 0x7f0a044e;

  public static final int postLayout = 0x7f0a044f;

  public static final int post_by_self = 0x7f0a0450;

  public static final int preset_time_radio_group = 0x7f0a0451;

  /**
   * The three preset_time_value_button_ suffixes sort as text. So 120 (0x452) precedes 30 (0x453)
   * and 60 (0x454), and the entry order says nothing about the size of the number in the name.
   */
  public static final int preset_time_value_button_120 = 0x7f0a0452;

  public static final int preset_time_value_button_30 = 0x7f0a0453;

  public static final int preset_time_value_button_60 = 0x7f0a0454;

  public static final int pressed = 0x7f0a0455;

  public static final int previewView = 0x7f0a0456;

  public static final int previous_community_recom_tail = 0x7f0a0457;

  public static final int previous_root = 0x7f0a0458;

  /**
   * price (0x459) is followed by priceContainer, then price_block, price_buttom, price_range,
   * price_strikethrough and price_unit. All of them precede priv_pol_image at 0x460, since at the
   * fourth character 'c' (99) precedes 'v' (118).
   */
  public static final int price = 0x7f0a0459;

  public static final int priceContainer = 0x7f0a045a;

  public static final int price_block = 0x7f0a045b;

  public static final int price_buttom = 0x7f0a045c;

  public static final int price_range = 0x7f0a045d;

  public static final int price_strikethrough = 0x7f0a045e;

  public static final int price_unit = 0x7f0a045f;

  public static final int priv_pol_image = 0x7f0a0460;

  public static final int profile_email = 0x7f0a0461;

  public static final int profile_image = 0x7f0a0462;

  public static final int profile_image_edit = 0x7f0a0463;

  public static final int profile_intro = 0x7f0a0464;

  public static final int profile_quota = 0x7f0a0465;

  public static final int profile_user_point = 0x7f0a0466;

  /**
   * progressBar (0x467) precedes progress_bar (0x468). The same words in camel and underscore form
   * are distinct IDs, ordered by 'B' (66) before '_' (95).
   */
  public static final int progressBar = 0x7f0a0467;

  public static final int progress_bar = 0x7f0a0468;

  public static final int progress_circular = 0x7f0a0469;

  public static final int progress_horizontal = 0x7f0a046a;

  public static final int progress_loading = 0x7f0a046b;

  public static final int propertyRightContainer = 0x7f0a046c;

  public static final int propertyUsedcodeContainer = 0x7f0a046d;

  public static final int protPhoneDesc = 0x7f0a046e;

  public static final int proud_group_name = 0x7f0a046f;

  public static final int proud_group_price = 0x7f0a0470;

  public static final int proud_group_prods = 0x7f0a0471;

  public static final int prtPhoneContainer = 0x7f0a0472;

  public static final int prtPhoneDesc = 0x7f0a0473;

  public static final int pullDownFromTop = 0x7f0a0474;

  public static final int pullFromEnd = 0x7f0a0475;

  public static final int pullFromStart = 0x7f0a0476;

  public static final int pullUpFromBottom = 0x7f0a0477;

  public static final int pull_to_refresh_image = 0x7f0a0478;

  public static final int pull_to_refresh_progress = 0x7f0a0479;

  public static final int pull_to_refresh_sub_text = 0x7f0a047a;

  public static final int pull_to_refresh_text = 0x7f0a047b;

  public static final int q_message = 0x7f0a047c;

  public static final int query_rule = 0x7f0a047d;

  public static final int question_1 = 0x7f0a047e;

  public static final int question_2 = 0x7f0a047f;

  public static final int question_3 = 0x7f0a0480;

  public static final int question_4 = 0x7f0a0481;

  public static final int question_change_btn = 0x7f0a0482;

  public static final int question_confirm = 0x7f0a0483;

  public static final int question_other_desc = 0x7f0a0484;

  public static final int question_title = 0x7f0a0485;

  public static final int questions_block = 0x7f0a0486;

  public static final int quick_post_block = 0x7f0a0487;

  public static final int quick_post_btn = 0x7f0a0488;

  public static final int quick_post_err_msg = 0x7f0a0489;

  public static final int quick_post_url = 0x7f0a048a;

  public static final int radar_descript_block = 0x7f0a048b;

  public static final int radar_descript_block_close = 0x7f0a048c;

  public static final int radar_descript_block_title = 0x7f0a048d;

  public static final int radar_title = 0x7f0a048e;

  /**
   * radio, radioGroup and radioGroup_chat_sticker_type come first, then the radio_ names, together
   * spanning 0x48f to 0x49c. In the underscored group, radio_btn and radio_btns precede radio_buy,
   * because at 'btn' against 'buy' the 't' (116) is below 'u' (117).
   */
  public static final int radio = 0x7f0a048f;

  public static final int radioGroup = 0x7f0a0490;

  public static final int radioGroup_chat_sticker_type = 0x7f0a0491;

  public static final int radio_advance_call_customer = 0x7f0a0492;

  public static final int radio_advance_customer = 0x7f0a0493;

  public static final int radio_btn = 0x7f0a0494;

  public static final int radio_btns = 0x7f0a0495;

  public static final int radio_buy = 0x7f0a0496;

  public static final int radio_by_board = 0x7f0a0497;

  public static final int radio_by_newspaper = 0x7f0a0498;

  public static final int radio_by_other = 0x7f0a0499;

  public static final int radio_by_zennotia = 0x7f0a049a;

  public static final int radio_prodGros = 0x7f0a049b;

  public static final int radio_rent = 0x7f0a049c;

  public static final int ratio = 0x7f0a049d;

  public static final int realprice_act_arrow = 0x7f0a049e;

  public static final int realprice_act_title = 0x7f0a049f;

  public static final int realprice_block = 0x7f0a04a0;

  public static final int realprice_count = 0x7f0a04a1;

  public static final int realprice_icon = 0x7f0a04a2;

  public static final int realprice_items_block = 0x7f0a04a3;

  public static final int realprice_list_banner = 0x7f0a04a4;

  public static final int realprice_list_banner_txt = 0x7f0a04a5;

  public static final int realprice_list_banner_txt1_2 = 0x7f0a04a6;

  public static final int realprice_list_banner_txt2_2 = 0x7f0a04a7;

  public static final int realprice_nearby = 0x7f0a04a8;

  public static final int realprice_text = 0x7f0a04a9;

  public static final int realprice_text_block = 0x7f0a04aa;

  public static final int realprice_text_icon = 0x7f0a04ab;

  public static final int realprice_title = 0x7f0a04ac;

  public static final int realprice_url_block = 0x7f0a04ad;

  public static final int realtabcontent = 0x7f0a04ae;

  public static final int recom_data_block = 0x7f0a04af;

  public static final int recom_item_address = 0x7f0a04b0;

  public static final int recom_item_age = 0x7f0a04b1;

  public static final int recom_item_households = 0x7f0a04b2;

  public static final int recom_item_img = 0x7f0a04b3;

  public static final int recom_item_price = 0x7f0a04b4;

  public static final int recom_item_price_range = 0x7f0a04b5;

  public static final int recom_item_room_range = 0x7f0a04b6;

  public static final int recom_item_size = 0x7f0a04b7;

  public static final int recom_item_size_range = 0x7f0a04b8;

  public static final int recom_item_style = 0x7f0a04b9;

  public static final int recom_item_type = 0x7f0a04ba;

  public static final int rectangles = 0x7f0a04bb;

  public static final int regexp = 0x7f0a04bc;

  public static final int relativeLayout = 0x7f0a04bd;

  public static final int relativeLayout2 = 0x7f0a04be;

  public static final int relativeLayout3 = 0x7f0a04bf;

  public static final int remark_title = 0x7f0a04c0;

  public static final int rentIncludedContainer = 0x7f0a04c1;

  public static final int rentInfoBtn = 0x7f0a04c2;

  public static final int rentInfoExpand = 0x7f0a04c3;

  public static final int rentInfoInd = 0x7f0a04c4;

  public static final int rentItemAdvance = 0x7f0a04c5;

  public static final int rentItemAdvancePhonecall = 0x7f0a04c6;

  public static final int rentItemBrowse = 0x7f0a04c7;

  public static final int rentItemEffectContent = 0x7f0a04c8;

  public static final int rentItemPhoneCallBack = 0x7f0a04c9;

  public static final int rentTimeRange = 0x7f0a04ca;

  public static final int rentTimeRangeTitle = 0x7f0a04cb;

  public static final int rent_query_rule = 0x7f0a04cc;

  public static final int report_drawn = 0x7f0a04cd;

  public static final int reserveContactContainer = 0x7f0a04ce;

  public static final int reserve_func = 0x7f0a04cf;

  public static final int reserve_send_btn = 0x7f0a04d0;

  public static final int reserved_cellphone = 0x7f0a04d1;

  public static final int reserved_comment = 0x7f0a04d2;

  public static final int reserved_comment2 = 0x7f0a04d3;

  public static final int reserved_comment2_block = 0x7f0a04d4;

  public static final int reserved_desc = 0x7f0a04d5;

  public static final int reserved_email = 0x7f0a04d6;

  public static final int reserved_gentleman = 0x7f0a04d7;

  public static final int reserved_lady = 0x7f0a04d8;

  public static final int reserved_name = 0x7f0a04d9;

  public static final int reset_all_btn = 0x7f0a04da;

  public static final int result_message_1 = 0x7f0a04db;

  public static final int result_message_2 = 0x7f0a04dc;

  public static final int result_message_3 = 0x7f0a04dd;

  public static final int result_small_message1 = 0x7f0a04de;

  public static final int result_small_message2 = 0x7f0a04df;

  public static final int reverseSawtooth = 0x7f0a04e0;

  public static final int right = 0x7f0a04e1;

  public static final int rightToLeft = 0x7f0a04e2;

  public static final int right_center = 0x7f0a04e3;

  public static final int right_icon = 0x7f0a04e4;

  public static final int right_layout = 0x7f0a04e5;

  public static final int right_menu = 0x7f0a04e6;

  public static final int right_side = 0x7f0a04e7;

  public static final int robotBanner = 0x7f0a04e8;

  public static final int room_count = 0x7f0a04e9;

  public static final int room_text = 0x7f0a04ea;

  public static final int root_view = 0x7f0a04eb;

  public static final int rotate = 0x7f0a04ec;

  public static final int round_rect = 0x7f0a04ed;

  public static final int rounded = 0x7f0a04ee;

  public static final int rowHistorySearchCity2 = 0x7f0a04ef;

  public static final int row_index_key = 0x7f0a04f0;

  public static final int rtl = 0x7f0a04f1;

  public static final int rv_album = 0x7f0a04f2;

  public static final int rv_album_drop_down = 0x7f0a04f3;

  public static final int rv_media = 0x7f0a04f4;

  public static final int rv_selected_media = 0x7f0a04f5;

  public static final int sample_banner_block = 0x7f0a04f6;

  public static final int sample_block = 0x7f0a04f7;

  public static final int sample_items_block = 0x7f0a04f8;

  public static final int satellite = 0x7f0a04f9;

  public static final int save_non_transition_alpha = 0x7f0a04fa;

  public static final int save_overlay_view = 0x7f0a04fb;

  public static final int sawtooth = 0x7f0a04fc;

  public static final int scale = 0x7f0a04fd;

  public static final int schoolContainer = 0x7f0a04fe;

  public static final int screen = 0x7f0a04ff;

  /**
   * Index 1280, decimal 2131361792 + 1280 = 2131363072, the fifth 256-entry checkpoint.
   */
  public static final int scroll = 0x7f0a0500;

  public static final int scrollContainer = 0x7f0a0501;

  public static final int scrollContainer2 = 0x7f0a0502;

  public static final int scrollIndicatorDown = 0x7f0a0503;

  public static final int scrollIndicatorUp = 0x7f0a0504;

  /**
   * scrollView (0x505), scroll_view (0x50a) and scrollview (0x50c) are three separate IDs.
   * Uppercase V (86) ranks below '_' (95), which ranks below lowercase v (118). The scrollView
   * extensions, scroll_box and scrollable fall between them.
   */
  public static final int scrollView = 0x7f0a0505;

  public static final int scrollViewRentItemDetail = 0x7f0a0506;

  public static final int scrollViewSearchHistoryDetail = 0x7f0a0507;

  public static final int scrollViewSellItemDetail = 0x7f0a0508;

  public static final int scroll_box = 0x7f0a0509;

  public static final int scroll_view = 0x7f0a050a;

  public static final int scrollable = 0x7f0a050b;

  public static final int scrollview = 0x7f0a050c;

  public static final int searchHistoryListTitle = 0x7f0a050d;

  public static final int searchResultCount = 0x7f0a050e;

  public static final int search_badge = 0x7f0a050f;

  public static final int search_bar = 0x7f0a0510;

  public static final int search_button = 0x7f0a0511;

  public static final int search_close_btn = 0x7f0a0512;

  public static final int search_edit_frame = 0x7f0a0513;

  public static final int search_go_btn = 0x7f0a0514;

  public static final int search_history = 0x7f0a0515;

  public static final int search_mag_icon = 0x7f0a0516;

  public static final int search_nearby = 0x7f0a0517;

  public static final int search_plate = 0x7f0a0518;

  public static final int search_src_text = 0x7f0a0519;

  public static final int search_voice_btn = 0x7f0a051a;

  public static final int securityFeeContainer = 0x7f0a051b;

  public static final int seen_bg = 0x7f0a051c;

  public static final int seen_msg = 0x7f0a051d;

  public static final int select_all = 0x7f0a051e;

  public static final int select_dialog_listview = 0x7f0a051f;

  public static final int select_images_gridView = 0x7f0a0520;

  public static final int selectall_block = 0x7f0a0521;

  public static final int selected = 0x7f0a0522;

  public static final int selected_view = 0x7f0a0523;

  public static final int selection_type = 0x7f0a0524;

  public static final int sellDateRange = 0x7f0a0525;

  public static final int sellItemAdvance = 0x7f0a0526;

  public static final int sellItemAdvancePhonecall = 0x7f0a0527;

  public static final int sellItemBrowse = 0x7f0a0528;

  public static final int sellItemEffectContent = 0x7f0a0529;

  public static final int sellItemEffectContentVP = 0x7f0a052a;

  public static final int sellItemPhoneCallBack = 0x7f0a052b;

  public static final int sellTabs = 0x7f0a052c;

  public static final int sellTypeRentBlock = 0x7f0a052d;

  public static final int sellTypeSellBlock = 0x7f0a052e;

  public static final int sell_maindata_block = 0x7f0a052f;

  public static final int seller_branch_name = 0x7f0a0530;

  public static final int seller_certify = 0x7f0a0531;

  public static final int seller_community = 0x7f0a0532;

  public static final int seller_company = 0x7f0a0533;

  public static final int seller_hightresponse = 0x7f0a0534;

  public static final int seller_nickname = 0x7f0a0535;

  public static final int seller_photo = 0x7f0a0536;

  public static final int seller_type_txt = 0x7f0a0537;

  public static final int sellinfo_total_text = 0x7f0a0538;

  public static final int sellinfo_total_url_block = 0x7f0a0539;

  public static final int sex_radio_block = 0x7f0a053a;

  public static final int shadow_alpha = 0x7f0a053b;

  public static final int shadow_gradual = 0x7f0a053c;

  public static final int shadow_layer = 0x7f0a053d;

  public static final int shareSizeContainer = 0x7f0a053e;

  public static final int share_btn = 0x7f0a053f;

  public static final int sharedValueSet = 0x7f0a0540;

  public static final int sharedValueUnset = 0x7f0a0541;

  public static final int shortcut = 0x7f0a0542;

  public static final int showCustom = 0x7f0a0543;

  public static final int showHome = 0x7f0a0544;

  public static final int showTitle = 0x7f0a0545;

  public static final int signBtn = 0x7f0a0546;

  public static final int sign_in_button = 0x7f0a0547;

  public static final int sin = 0x7f0a0548;

  public static final int singlePriceContainer = 0x7f0a0549;

  public static final int size_range = 0x7f0a054a;

  public static final int skipCollapsed = 0x7f0a054b;

  public static final int skipped = 0x7f0a054c;

  public static final int slide = 0x7f0a054d;

  public static final int sliding1 = 0x7f0a054e;

  public static final int sliding2 = 0x7f0a054f;

  public static final int sliding_layout = 0x7f0a0550;

  public static final int slidingmenulayout = 0x7f0a0551;

  public static final int slidingmenumain = 0x7f0a0552;

  public static final int small = 0x7f0a0553;

  public static final int smooth = 0x7f0a0554;

  public static final int snackbar_action = 0x7f0a0555;

  public static final int snackbar_text = 0x7f0a0556;

  public static final int snap = 0x7f0a0557;

  public static final int snapMargins = 0x7f0a0558;

  public static final int sort1TextView = 0x7f0a0559;

  public static final int sort2TextView = 0x7f0a055a;

  public static final int sortBrowse = 0x7f0a055b;

  public static final int sortUpdate = 0x7f0a055c;

  public static final int sort_bar = 0x7f0a055d;

  public static final int sort_button_container2 = 0x7f0a055e;

  public static final int sort_floating_action = 0x7f0a055f;

  public static final int south = 0x7f0a0560;

  public static final int spacer = 0x7f0a0561;

  public static final int specialBtn = 0x7f0a0562;

  public static final int specialExpand = 0x7f0a0563;

  public static final int specialInd = 0x7f0a0564;

  public static final int special_effects_controller_view_tag = 0x7f0a0565;

  public static final int spinnerImageView = 0x7f0a0566;

  public static final int spinnerIndicatorView = 0x7f0a0567;

  public static final int spline = 0x7f0a0568;

  public static final int split_action_bar = 0x7f0a0569;

  public static final int spread = 0x7f0a056a;

  public static final int spread_inside = 0x7f0a056b;

  public static final int spring = 0x7f0a056c;

  public static final int square = 0x7f0a056d;

  public static final int src_atop = 0x7f0a056e;

  public static final int src_in = 0x7f0a056f;

  public static final int src_over = 0x7f0a0570;

  public static final int standard = 0x7f0a0571;

  /**
   * start, startDate, startDateBlock, startHorizontal, startToEnd and startVertical fill 0x572 to
   * 0x577. They come before staticLayout and staticPostLayout because at the fourth character 'r'
   * (114) ranks under 't' (116).
   */
  public static final int start = 0x7f0a0572;

  public static final int startDate = 0x7f0a0573;

  public static final int startDateBlock = 0x7f0a0574;

  public static final int startHorizontal = 0x7f0a0575;

  public static final int startToEnd = 0x7f0a0576;

  public static final int startVertical = 0x7f0a0577;

  public static final int staticLayout = 0x7f0a0578;

  public static final int staticPostLayout = 0x7f0a0579;

  public static final int status_bar_latest_event_content = 0x7f0a057a;

  public static final int status_space = 0x7f0a057b;

  public static final int step1_msg = 0x7f0a057c;

  public static final int sticker_type_tag = 0x7f0a057d;

  public static final int sticky_header = 0x7f0a057e;

  public static final int stop = 0x7f0a057f;

  public static final int stretch = 0x7f0a0580;

  public static final int subSizeContainer = 0x7f0a0581;

  public static final int subject = 0x7f0a0582;

  public static final int submenuarrow = 0x7f0a0583;

  public static final int submit = 0x7f0a0584;

  public static final int submit_area = 0x7f0a0585;

  public static final int submit_btn = 0x7f0a0586;

  public static final int supportScrollUp = 0x7f0a0587;

  public static final int swipe = 0x7f0a0588;

  public static final int swipe_layout = 0x7f0a0589;

  public static final int tabMode = 0x7f0a058a;

  public static final int tabhost_top_shadow = 0x7f0a058b;

  public static final int tableLayout = 0x7f0a058c;

  public static final int tableRemark = 0x7f0a058d;

  /**
   * Start of 25 tag_ entries, 0x58e to 0x5a6. They follow tableRemark because at the third
   * character 'b' (98) precedes 'g' (103).
   */
  public static final int tag_accessibility_actions = 0x7f0a058e;

  public static final int tag_accessibility_clickable_spans = 0x7f0a058f;

  public static final int tag_accessibility_heading = 0x7f0a0590;

  public static final int tag_accessibility_pane_title = 0x7f0a0591;

  public static final int tag_block = 0x7f0a0592;

  public static final int tag_category = 0x7f0a0593;

  public static final int tag_ckb = 0x7f0a0594;

  public static final int tag_edit_btn = 0x7f0a0595;

  public static final int tag_filter = 0x7f0a0596;

  public static final int tag_filter_block = 0x7f0a0597;

  public static final int tag_layout = 0x7f0a0598;

  public static final int tag_name = 0x7f0a0599;

  public static final int tag_name_submit = 0x7f0a059a;

  public static final int tag_on_apply_window_listener = 0x7f0a059b;

  public static final int tag_on_receive_content_listener = 0x7f0a059c;

  public static final int tag_on_receive_content_mime_types = 0x7f0a059d;

  public static final int tag_screen_reader_focusable = 0x7f0a059e;

  public static final int tag_state_description = 0x7f0a059f;

  public static final int tag_summary_block = 0x7f0a05a0;

  public static final int tag_summary_info = 0x7f0a05a1;

  public static final int tag_title = 0x7f0a05a2;

  public static final int tag_transition_group = 0x7f0a05a3;

  public static final int tag_unhandled_key_event_manager = 0x7f0a05a4;

  public static final int tag_unhandled_key_listeners = 0x7f0a05a5;

  public static final int tag_window_insets_animation_callback = 0x7f0a05a6;

  public static final int tel1Container = 0x7f0a05a7;

  public static final int tel2Container = 0x7f0a05a8;

  public static final int terrain = 0x7f0a05a9;

  /**
   * text at 0x5aa opens a long run. text2 follows because the digit 2 (50) ranks below every
   * letter. Then come the camel-case textEnd to textWatcher, then the text_ names, and the
   * textinput_ names last, since 'i' (105) outranks '_' (95).
   */
  public static final int text = 0x7f0a05aa;

  public static final int text2 = 0x7f0a05ab;

  public static final int textEnd = 0x7f0a05ac;

  public static final int textIm = 0x7f0a05ad;

  public static final int textItemContactServiceFee = 0x7f0a05ae;

  public static final int textItemIncludeParkingPrice = 0x7f0a05af;

  public static final int textPhone = 0x7f0a05b0;

  public static final int textReserve = 0x7f0a05b1;

  public static final int textSpacerNoButtons = 0x7f0a05b2;

  public static final int textSpacerNoTitle = 0x7f0a05b3;

  public static final int textStart = 0x7f0a05b4;

  public static final int textStatus = 0x7f0a05b5;

  public static final int textTop = 0x7f0a05b6;

  public static final int textView = 0x7f0a05b7;

  public static final int textView2 = 0x7f0a05b8;

  public static final int textView3 = 0x7f0a05b9;

  public static final int textView4 = 0x7f0a05ba;

  public static final int textView6 = 0x7f0a05bb;

  public static final int textView7 = 0x7f0a05bc;

  /**
   * 32 textView_ names, 0x5bd to 0x5dc, follow textView7 because '_' (95) ranks above the digit 7
   * (55).
   */
  public static final int textView_actionbar = 0x7f0a05bd;

  public static final int textView_browse_num = 0x7f0a05be;

  public static final int textView_browse_num_title = 0x7f0a05bf;

  public static final int textView_buyer_contact_cell = 0x7f0a05c0;

  public static final int textView_buyer_hname = 0x7f0a05c1;

  public static final int textView_buyer_name = 0x7f0a05c2;

  public static final int textView_buyer_time = 0x7f0a05c3;

  public static final int textView_call_num_title = 0x7f0a05c4;

  public static final int textView_chat_blockade = 0x7f0a05c5;

  public static final int textView_chat_notofi = 0x7f0a05c6;

  public static final int textView_contact_date = 0x7f0a05c7;

  public static final int textView_contact_num = 0x7f0a05c8;

  public static final int textView_contact_time = 0x7f0a05c9;

  public static final int textView_feedback_age = 0x7f0a05ca;

  public static final int textView_feedback_floor = 0x7f0a05cb;

  public static final int textView_feedback_hname = 0x7f0a05cc;

  public static final int textView_feedback_layout = 0x7f0a05cd;

  public static final int textView_feedback_price = 0x7f0a05ce;

  public static final int textView_feedback_size = 0x7f0a05cf;

  public static final int textView_feedback_unit_price = 0x7f0a05d0;

  public static final int textView_group_date = 0x7f0a05d1;

  public static final int textView_image_status = 0x7f0a05d2;

  public static final int textView_market = 0x7f0a05d3;

  public static final int textView_my_reservation_contactTime = 0x7f0a05d4;

  public static final int textView_my_reservation_hName = 0x7f0a05d5;

  public static final int textView_popular = 0x7f0a05d6;

  public static final int textView_popular_people = 0x7f0a05d7;

  public static final int textView_publish_item_hame = 0x7f0a05d8;

  public static final int textView_publish_item_title = 0x7f0a05d9;

  public static final int textView_publish_scheme = 0x7f0a05da;

  public static final int textView_update_date = 0x7f0a05db;

  public static final int textView_update_times = 0x7f0a05dc;

  public static final int textWatcher = 0x7f0a05dd;

  public static final int text_duration = 0x7f0a05de;

  public static final int text_input_end_icon = 0x7f0a05df;

  public static final int text_input_error_icon = 0x7f0a05e0;

  public static final int text_input_start_icon = 0x7f0a05e1;

  public static final int text_know = 0x7f0a05e2;

  public static final int text_not_found = 0x7f0a05e3;

  public static final int text_not_found_act = 0x7f0a05e4;

  public static final int text_not_found_second = 0x7f0a05e5;

  public static final int text_not_found_second_act = 0x7f0a05e6;

  public static final int text_not_found_second_title = 0x7f0a05e7;

  public static final int text_not_found_title = 0x7f0a05e8;

  public static final int text_refresh = 0x7f0a05e9;

  public static final int text_reserve_contact_date = 0x7f0a05ea;

  public static final int text_reserve_contact_time = 0x7f0a05eb;

  public static final int text_set_updateTime_message = 0x7f0a05ec;

  public static final int text_sort_by_memebr = 0x7f0a05ed;

  public static final int text_sort_by_score = 0x7f0a05ee;

  public static final int text_sort_by_time = 0x7f0a05ef;

  public static final int text_sort_by_total_price = 0x7f0a05f0;

  public static final int text_times = 0x7f0a05f1;

  public static final int text_update_time = 0x7f0a05f2;

  public static final int text_view_value = 0x7f0a05f3;

  public static final int textinput_counter = 0x7f0a05f4;

  public static final int textinput_error = 0x7f0a05f5;

  public static final int textinput_helper_text = 0x7f0a05f6;

  public static final int textinput_placeholder = 0x7f0a05f7;

  public static final int textinput_prefix_text = 0x7f0a05f8;

  public static final int textinput_suffix_text = 0x7f0a05f9;

  public static final int thumbnail_recycler_view = 0x7f0a05fa;

  public static final int time = 0x7f0a05fb;

  public static final int title = 0x7f0a05fc;

  public static final int titleDividerNoCustom = 0x7f0a05fd;

  public static final int title_template = 0x7f0a05fe;

  public static final int to_sellintock_block = 0x7f0a05ff;

  /**
   * Index 1536, decimal 2131361792 + 1536 = 2131363328, the sixth 256-entry checkpoint.
   */
  public static final int to_sellintock_block_next = 0x7f0a0600;

  public static final int toggle = 0x7f0a0601;

  public static final int toolbar = 0x7f0a0602;

  public static final int top = 0x7f0a0603;

  public static final int topPanel = 0x7f0a0604;

  public static final int top_center = 0x7f0a0605;

  public static final int top_right = 0x7f0a0606;

  public static final int totalCounts = 0x7f0a0607;

  public static final int totalCountsBlock = 0x7f0a0608;

  public static final int total_num = 0x7f0a0609;

  public static final int totalsizeContainer = 0x7f0a060a;

  public static final int touch_outside = 0x7f0a060b;

  /**
   * trans_addr through trans_date (0x60c to 0x612) precede transitionToEnd, because '_' (95) is
   * below 'i' (105).
   */
  public static final int trans_addr = 0x7f0a060c;

  public static final int trans_col1 = 0x7f0a060d;

  public static final int trans_col2 = 0x7f0a060e;

  public static final int trans_col3 = 0x7f0a060f;

  public static final int trans_col4 = 0x7f0a0610;

  public static final int trans_col5 = 0x7f0a0611;

  public static final int trans_date = 0x7f0a0612;

  public static final int transitionToEnd = 0x7f0a0613;

  public static final int transitionToStart = 0x7f0a0614;

  public static final int transition_current_scene = 0x7f0a0615;

  public static final int transition_layout_save = 0x7f0a0616;

  public static final int transition_position = 0x7f0a0617;

  public static final int transition_scene_layoutid_cache = 0x7f0a0618;

  public static final int transition_transform = 0x7f0a0619;

  public static final int transportContainer = 0x7f0a061a;

  public static final int triangle = 0x7f0a061b;

  public static final int tvContent = 0x7f0a061c;

  public static final int tv_bubble = 0x7f0a061d;

  public static final int tv_cancel = 0x7f0a061e;

  public static final int tv_count = 0x7f0a061f;

  public static final int tv_grant_full_access_photo_video = 0x7f0a0620;

  public static final int tv_name = 0x7f0a0621;

  public static final int tv_partial_access_manage = 0x7f0a0622;

  public static final int tv_partial_access_notice = 0x7f0a0623;

  public static final int tv_select_more_photo_video = 0x7f0a0624;

  /**
   * txt1 precedes txtDisturbDesc and every other txt name with an uppercase letter after the stem,
   * because the digit 1 (49) ranks below 'A' (65).
   */
  public static final int txt1 = 0x7f0a0625;

  public static final int txtDisturbDesc = 0x7f0a0626;

  public static final int txtHistorySearchArea = 0x7f0a0627;

  public static final int txtHistorySearchCity = 0x7f0a0628;

  public static final int txtHistorySearchCity2 = 0x7f0a0629;

  public static final int txtHistorySearchCity2Space = 0x7f0a062a;

  public static final int txtHistorySearchTime = 0x7f0a062b;

  /**
   * Start of 67 txtItem entries, 0x62c to 0x66e (0x66e - 0x62c + 1 = 0x43 = 67). They run until
   * txtOptionSubTitle, where 'O' (79) follows 'I' (73).
   */
  public static final int txtItemAddress = 0x7f0a062c;

  public static final int txtItemAddressIcon = 0x7f0a062d;

  public static final int txtItemAllowCook = 0x7f0a062e;

  public static final int txtItemAllowPet = 0x7f0a062f;

  public static final int txtItemAllowShortRent = 0x7f0a0630;

  public static final int txtItemBaseSize = 0x7f0a0631;

  public static final int txtItemBedroom = 0x7f0a0632;

  public static final int txtItemCommunity = 0x7f0a0633;

  public static final int txtItemContact2Brand = 0x7f0a0634;

  public static final int txtItemContact2Name = 0x7f0a0635;

  public static final int txtItemContact2Tel1 = 0x7f0a0636;

  public static final int txtItemContact2Tel2 = 0x7f0a0637;

  public static final int txtItemContactBranchName = 0x7f0a0638;

  public static final int txtItemContactCompany = 0x7f0a0639;

  public static final int txtItemContactFranchiseName = 0x7f0a063a;

  public static final int txtItemContactFranchiseType = 0x7f0a063b;

  public static final int txtItemContactName = 0x7f0a063c;

  public static final int txtItemContactTaxId = 0x7f0a063d;

  public static final int txtItemContactTel1 = 0x7f0a063e;

  public static final int txtItemContactTel1Title = 0x7f0a063f;

  public static final int txtItemContactTel2 = 0x7f0a0640;

  public static final int txtItemContactTel2Title = 0x7f0a0641;

  public static final int txtItemContactVerified = 0x7f0a0642;

  public static final int txtItemDeposit = 0x7f0a0643;

  public static final int txtItemDetailVip = 0x7f0a0644;

  public static final int txtItemDirection = 0x7f0a0645;

  public static final int txtItemEquipment = 0x7f0a0646;

  public static final int txtItemFloors = 0x7f0a0647;

  public static final int txtItemFurniture = 0x7f0a0648;

  public static final int txtItemGarage = 0x7f0a0649;

  public static final int txtItemGender = 0x7f0a064a;

  public static final int txtItemHasNetwork = 0x7f0a064b;

  public static final int txtItemHname = 0x7f0a064c;

  public static final int txtItemHouseAge = 0x7f0a064d;

  public static final int txtItemIdentify = 0x7f0a064e;

  public static final int txtItemImmigrateDate = 0x7f0a064f;

  public static final int txtItemIndustry = 0x7f0a0650;

  public static final int txtItemLayout = 0x7f0a0651;

  public static final int txtItemLiveWithLandlord = 0x7f0a0652;

  public static final int txtItemMainSize = 0x7f0a0653;

  public static final int txtItemManageDesc = 0x7f0a0654;

  public static final int txtItemManagement = 0x7f0a0655;

  public static final int txtItemMarket = 0x7f0a0656;

  public static final int txtItemModTime = 0x7f0a0657;

  public static final int txtItemOtherRemark = 0x7f0a0658;

  public static final int txtItemOtherSize = 0x7f0a0659;

  public static final int txtItemPark = 0x7f0a065a;

  public static final int txtItemParking = 0x7f0a065b;

  public static final int txtItemParkingSize = 0x7f0a065c;

  public static final int txtItemPartition = 0x7f0a065d;

  public static final int txtItemPrice = 0x7f0a065e;

  public static final int txtItemPrice2 = 0x7f0a065f;

  public static final int txtItemPropertyRight = 0x7f0a0660;

  public static final int txtItemPropertyUsecode = 0x7f0a0661;

  public static final int txtItemRemark = 0x7f0a0662;

  public static final int txtItemRentIncluded = 0x7f0a0663;

  public static final int txtItemSchool = 0x7f0a0664;

  public static final int txtItemSecurityfee = 0x7f0a0665;

  public static final int txtItemShareSize = 0x7f0a0666;

  public static final int txtItemSingleprice = 0x7f0a0667;

  public static final int txtItemSubSize = 0x7f0a0668;

  public static final int txtItemTotalsize = 0x7f0a0669;

  public static final int txtItemTotalsize2 = 0x7f0a066a;

  public static final int txtItemTotalsizeIncludeParkingSize = 0x7f0a066b;

  public static final int txtItemTransport = 0x7f0a066c;

  public static final int txtItemTypecode = 0x7f0a066d;

  public static final int txtItemUsecode = 0x7f0a066e;

  public static final int txtOptionSubTitle = 0x7f0a066f;

  public static final int txtOptionTitle = 0x7f0a0670;

  public static final int txtPrtPhoneContent1 = 0x7f0a0671;

  public static final int txtPrtPhoneContent2 = 0x7f0a0672;

  public static final int txtPrtPhoneContent3 = 0x7f0a0673;

  public static final int txtPrtPhoneContent4 = 0x7f0a0674;

  public static final int txtPrtPhoneContent5 = 0x7f0a0675;

  public static final int txtPrtPhoneContent6 = 0x7f0a0676;

  public static final int txtPrtPhoneImportant1 = 0x7f0a0677;

  public static final int txtPrtPhoneImportant2 = 0x7f0a0678;

  public static final int txtPrtPhoneTitle = 0x7f0a0679;

  public static final int txtSearchOption = 0x7f0a067a;

  public static final int txtSearchOptionDetail = 0x7f0a067b;

  /**
   * Separates the camel-case txt names from txtitemDetailIdent (0x67d): '_' (95) lies between the
   * 'S' (83) of txtSearchOptionDetail and lowercase 'i' (105). txtItem and txtitem names therefore
   * sit far apart, txtItemAddress being 0x62c.
   */
  public static final int txt_market = 0x7f0a067c;

  public static final int txtitemDetailIdent = 0x7f0a067d;

  public static final int type_search = 0x7f0a067e;

  public static final int typecodeContainer = 0x7f0a067f;

  public static final int unchecked = 0x7f0a0680;

  public static final int uniform = 0x7f0a0681;

  public static final int unknown = 0x7f0a0682;

  public static final int unlabeled = 0x7f0a0683;

  /**
   * up, up_item_empty_block and update_date_block take 0x684 to 0x686. The stem comes first as a
   * prefix, and '_' (95) below 'd' (100) puts up_item_empty_block before update_date_block.
   */
  public static final int up = 0x7f0a0684;

  public static final int up_item_empty_block = 0x7f0a0685;

  public static final int update_date_block = 0x7f0a0686;

  public static final int useLogo = 0x7f0a0687;

  public static final int usecodeContainer = 0x7f0a0688;

  public static final int usecode_and_typecode_buttom = 0x7f0a0689;

  public static final int ver = 0x7f0a068a;

  public static final int verifiedContainer = 0x7f0a068b;

  public static final int verifyCodeEditText = 0x7f0a068c;

  public static final int verify_code = 0x7f0a068d;

  public static final int verify_code_msg = 0x7f0a068e;

  public static final int vertical = 0x7f0a068f;

  public static final int vertical_only = 0x7f0a0690;

  public static final int vicinityBtn = 0x7f0a0691;

  public static final int vicinityExpand = 0x7f0a0692;

  public static final int vicinityInd = 0x7f0a0693;

  public static final int video_block = 0x7f0a0694;

  public static final int viewPagerBigImage = 0x7f0a0695;

  public static final int view_bottom = 0x7f0a0696;

  public static final int view_bubble = 0x7f0a0697;

  public static final int view_done_bottom = 0x7f0a0698;

  public static final int view_done_top = 0x7f0a0699;

  public static final int view_image = 0x7f0a069a;

  public static final int view_offset_helper = 0x7f0a069b;

  public static final int view_pager = 0x7f0a069c;

  public static final int view_pager_fav = 0x7f0a069d;

  public static final int view_refresh_header = 0x7f0a069e;

  public static final int view_scroller = 0x7f0a069f;

  public static final int view_selected_album = 0x7f0a06a0;

  public static final int view_selected_album_drop_down = 0x7f0a06a1;

  public static final int view_selected_media = 0x7f0a06a2;

  public static final int view_transition = 0x7f0a06a3;

  public static final int view_tree_lifecycle_owner = 0x7f0a06a4;

  public static final int view_tree_on_back_pressed_dispatcher_owner = 0x7f0a06a5;

  public static final int view_tree_saved_state_registry_owner = 0x7f0a06a6;

  public static final int view_tree_view_model_store_owner = 0x7f0a06a7;

  public static final int view_vsep = 0x7f0a06a8;

  public static final int view_zoom_out = 0x7f0a06a9;

  /**
   * visible and visible_removing_fragment_view_tag (0x6aa, 0x6ab) follow every view_ name, because
   * at the third character 's' (115) outranks 'e' (101).
   */
  public static final int visible = 0x7f0a06aa;

  public static final int visible_removing_fragment_view_tag = 0x7f0a06ab;

  public static final int vp_main = 0x7f0a06ac;

  public static final int webUrl = 0x7f0a06ad;

  /**
   * web_view (0x6ae) and webview (0x6af) sit side by side but are distinct. webUrl comes before
   * both, as 'U' (85) ranks below '_' (95).
   */
  public static final int web_view = 0x7f0a06ae;

  public static final int webview = 0x7f0a06af;

  public static final int west = 0x7f0a06b0;

  public static final int wide = 0x7f0a06b1;

  public static final int window = 0x7f0a06b2;

  public static final int withText = 0x7f0a06b3;

  public static final int with_icon = 0x7f0a06b4;

  public static final int withinBounds = 0x7f0a06b5;

  /**
   * worm (0x6b6) precedes worn_ic, worn_txt and worning_layout, as 'm' (109) is below 'n' (110).
   * worn_ic and worn_txt precede worning_layout, since '_' (95) is below 'i' (105).
   */
  public static final int worm = 0x7f0a06b6;

  public static final int worn_ic = 0x7f0a06b7;

  public static final int worn_txt = 0x7f0a06b8;

  public static final int worning_layout = 0x7f0a06b9;

  public static final int wrap = 0x7f0a06ba;

  public static final int wrap_content = 0x7f0a06bb;

  public static final int wrap_content_constrained = 0x7f0a06bc;

  /**
   * x precedes x_left and x_right as their prefix, and the three hold consecutive values 0x6bd to
   * 0x6bf.
   */
  public static final int x = 0x7f0a06bd;

  public static final int x_left = 0x7f0a06be;

  public static final int x_right = 0x7f0a06bf;

  /**
   * Last entry, index 1728 = 0x6c0, decimal 2131361792 + 1728 = 2131363520. With indices 0 through
   * 1728 in use, the class holds 1729 values, far below the 65536 entries a 16-bit entry field
   * allows. Because the top byte 0x7f leaves the sign bit clear, every value here is a positive
   * int.
   */
  public static final int youtube_tag = 0x7f0a06c0;

  /**
   * Private and empty, so no instance can be made from outside. Together with the final class
   * modifier, this leaves static field access as the only way to use the type.
   */
  private R$id() {
  }
}
