/*
 * Holds string keys as public static fields for other code to read, and has no behaviour of its
 * own. Most keys are lower-case snake_case. A few are non-ASCII labels, and two are format
 * patterns that need arguments before use. Every field above the final group is non-final, so any
 * code can reassign it at run time, and later readers see the new value.
 */
package app.core;

/**
 * Several fields share one value: sellRecommendList and sellRecommendListPage, sellItemDetail and
 * sellItemDetailPage, sellMapListTab and sellMapListSource, rentItemDetail and rentItemDetailPage.
 * Code that compares event strings by value can't tell these pairs apart. Changing one field of a
 * pair leaves its twin unchanged.
 */
public class EventNames {
    public static String indexChatLoginReject = "index_chat_login_reject";
    public static String rentItemNumber = "rent_item_number";
    public static String mainPage = "mainpage";
    public static String rentItemReservation = "rent_item_reservation";
    public static String sellSearch = "sell_search";
    public static String rentItemCallback = "rent_item_callback";
    public static String sellSearchKeywords = "sell_search_keywords";
    public static String rentItemSimilar = "rent_item_similar";
    public static String sellSearchKeywordsSelect = "sell_search_keywords_select";
    public static String rentItemLine = "rent_item_line";
    public static String sellSearchHistory = "sell_searchhistory";
    public static String appFirstOpen = "app_first_open";
    public static String sellSearchHistoryDetail = "sell_searchhistory_detail";
    public static String appOpen = "app_open";
    public static String sellSearchRevise = "sell_searchrevise";
    public static String communityTraceClick = "zennotia_communitytrace_click";
    public static String sellItemDetailPreferenceChecklist = "sell_item_detail_preference_checklist";
    public static String mapHouseHunting = "zennotia_map_househunting";
    public static String messageSellItemOnsale = "message_sell_item_onsale";
    /**
     * The stored value is taken exactly as written, so anything matching on it must use this
     * string and not the field name.
     */
    public static String purchase = "purchaseX";
    public static String btnSellItemOnsaleInfo = "btn_sellitem_onsale_info";
    public static String innerSearch = "zennotia_inner_search";
    public static String btnSellItemOnsaleProspectiveBuyerListSort = "btn_sellitem_onsale_prospectivebuyer_list_sort";
    public static String itemList = "zennotia_item_list";
    public static String sellItemOnsaleSellMarketAnalyze = "sellitem_onsale_sellmarket_analyze";
    public static String uiRelated = "zennotia_ui_related";
    public static String btnSellItemOnsaleSellMarketAnalyzeSellMarketAnalyze = "btn_sellitem_onsale_sellmarket_analyze_sellmarket_analyze";
    public static String callToAction = "zennotia_call_to_action";
    public static String btnSellMarketAnalyzeToSellItemOnsale = "btn_sellmarket_analyze_to_sellitem_onsale";
    public static String phoneCall = "zennotia_phonecall";
    public static String mainPageUserNeeds = "mainpage_user_needs";
    /**
     * Non-ASCII values like this one pass through as written. Anything that stores or compares
     * them must handle UTF-8, not just ASCII.
     */
    public static String bannerPromo = "Banner促載";
    public static String mainPageSellMarketAnalyze = "mainpage_sellmarket_analyze";
    public static String trackingPromo = "追蹤促載";
    public static String messageSellMarketAnalyze = "message_sellmarket_analyze";
    public static String trackingCommunityPromo = "追蹤社區促載";
    public static String sellMarketAnalyzeNoItemSellPostAdd = "sellmarket_analyze_no_item_sell_post_add";
    public static String sellDetailPromo = "出售物件明細促載";
    public static String sellMarketAnalyzeOperationArea = "sellmarket_analyze_operation_area";
    public static String rentDetailPromo = "出租物件明細促載";
    public static String sellMarketAnalyzeInfo = "sellmarket_analyze_info";
    /**
     * This key carries its text verbatim, digits and non-ASCII characters included, so it is
     * compared as a whole string.
     */
    public static String mapSearchCampaign2024 = "2024地圖搜尋行銷活動";
    /**
     * This is a pattern, not a finished key, and it needs one argument. For example,
     * String.format(sellMarketAnalyzeFormat, "price") gives "sellmarket_analyze_price".
     */
    public static String sellMarketAnalyzeFormat = "sellmarket_analyze_%s";
    public static String sellRegularList = "sell_regular_list";
    /**
     * This pattern takes two arguments in order. For example,
     * String.format(sellMarketAnalyzeMoreFormat, "a", "b") gives "sellmarket_analyze_a_b_more".
     * Passing one argument throws MissingFormatArgumentException.
     */
    public static String sellMarketAnalyzeMoreFormat = "sellmarket_analyze_%s_%s_more";
    /**
     * This value is identical to sellMapListSource's, so one recorded string covers both uses.
     */
    public static String sellMapListTab = "sell_map_list";
    public static String mainPageEffectReport = "mainpage_effect_report";
    public static String sellCommunityList = "sell_community_list";
    public static String btnSellItemItemEffect = "btn_sellitem_item_effect";
    public static String sellRecommendList = "sell_recommend_list";
    public static String btnSellItemEffect = "btn_sellitem_effect";
    public static String favoriteRegularList = "favorite_regular_list";
    public static String sellItemList = "sell_item_list";
    public static String btnRentItemEffect = "btn_rentitem_effect";
    public static String sellFinishList = "sell_finish_list";
    public static String sellItemDetail = "sell_item_detail";
    public static String btnSellItemEffectSellItemOnsale = "btn_sellitem_effect_sell_item_onsale";
    /**
     * This is the same string as sellRecommendList. Renaming one value without the other splits
     * events that match today.
     */
    public static String sellRecommendListPage = "sell_recommend_list";
    public static String itemFavorite = "item_favorite";
    public static String btnSellItemEffectSellMarketAnalyze = "btn_sellitem_effect_sellmarket_analyze";
    public static String rentItemDetail = "rent_item_detail";
    public static String itemChat = "item_chat";
    public static String mainPageIndexChat = "mainpage_index_chat";
    public static String sellItemDetailPage = "sell_item_detail";
    public static String itemCall = "item_call";
    public static String indexChatRobot = "index_chat_robot";
    public static String sellItem = "sell_item";
    public static String itemNumber = "item_number";
    public static String indexChatRobotOff = "index_chat_robot_off";
    public static String sellItemMap = "sell_item_map";
    public static String itemReservation = "item_reservation";
    public static String indexChatRobotOn = "index_chat_robot_on";
    public static String itemCallback = "item_callback";
    public static String mainPageRealPrice = "mainpage_realprice";
    public static String itemSimilar = "item_similar";
    public static String mainPageAdvanceCustomer = "mainpage_advance_customer";
    public static String itemShare = "item_share";
    public static String itemDetailExpand = "item_detail_expand";
    public static String itemRecommend = "item_recommend";
    public static String rentItemRecommend = "rent_item_recommend";
    public static String goodHousePriceReduce = "goodhouse_pricereduce";
    public static String itemReport = "item_report";
    public static String goodHousePriceReduceItemDetail = "goodhouse_pricereduce_item_detail";
    public static String itemLoan = "item_loan";
    public static String goodHouseNewListing = "goodhouse_newlisting";
    public static String itemLine = "item_line";
    public static String goodHouseNewListingItemDetail = "goodhouse_newlisting_item_detail";
    public static String advRecom = "adv_recom";
    public static String goodHouseRecommend = "goodhouse_recommend";
    public static String advRecomListBtn = "adv_recom_list_btn";
    public static String goodHouseRecommendItemDetail = "goodhouse_recommend_item_detail";
    public static String phoneCallRecomListBtn = "phone_call_recom_list_btn";
    public static String favoriteList = "favorite_list";
    public static String sellItemListSort = "sell_item_list_sort";
    public static String rentSearch = "rent_search";
    public static String sellItemListSortYt = "sell_item_list_sort_yt";
    public static String rentSearchHistory = "rent_search_history";
    public static String sellItemListFavorite = "sell_item_list_favorite";
    public static String rentMapList = "rent_map_list";
    public static String sellItemListRecommend = "sell_item_list_recommend";
    public static String rentItemList = "rent_item_list";
    public static String sellMapListSource = "sell_map_list";
    public static String rentItemDetailPage = "rent_item_detail";
    public static String sellItemFavoriteLoginReject = "sell_item_favorite_login_reject";
    public static String rentItemFavorite = "rent_item_favorite";
    public static String rentItemFavoriteLoginReject = "rent_item_favorite_login_reject";
    public static String rentItemShare = "rent_item_share";
    public static String sellItemChatLoginReject = "sell_item_chat_login_reject";
    public static String rentItemReport = "rent_item_report";
    public static String rentItemChatLoginReject = "rent_item_chat_login_reject";
    public static String rentItemChat = "rent_item_chat";
    public static String indexFavoriteLoginReject = "index_favorite_login_reject";
    public static String rentItemCall = "rent_item_call";

    /** The names of the events that BaseActivity builds itself. */
    public static final String ADD_TO_FAVORITE = "add_to_favorite";
    /**
     * Unlike the fields above, these are final compile-time constants. The compiler inlines them
     * into callers, and they cannot be reassigned. Changing one means recompiling every class that
     * uses it.
     */
    public static final String SELECT_CONTENT = "select_content";
    public static final String PAGE_ACTION = "page_action";
    public static final String SITE_SEARCH = "site_search";
}
