/*
 * String constants naming backend tasks, grouped as item detail, a publisher's own listings and
 * the member's profile. ItemDetailActivity sends DETAIL_TASK as its detail request's task when no
 * other task is given, so each value must match a name the server answers: renaming a constant is
 * harmless, but changing its string changes the call.
 */
package api;

/**
 * Task names of the backend calls that the code names by constant rather than by literal. The
 * stub server (stubs/server) answers the same names.
 */
public class ApiUrls {
  // item detail
  public static final String DETAIL_TASK = "itemCache.listDetail";
  public static final String DETAIL_TASK_EXT = "itemCache.listDetailExt";

  // publisher's items
  public static final String PUBLIC_SALE_URL = "item.publish.get.sellitem";
  public static final String PUBLIC_RENT_URL = "item.publish.get.rentitem";
  public static final String PUB_ITEM_LIST = "item.publish.get.list";
  public static final String STOCK_ITEM_LIST = "item.publish.get.stock.list";
  public static final String TAKE_OFF_ITEM = "item.publish.takeoff";
  public static final String DELETE_ITEM = "item.publish.delete";
  public static final String SET_ITEM_MODE = "item.publish.set.mode";
  public static final String UPDATE_ITEMS = "item.publish.update.items";
  public static final String PUT_ON_SALE = "item.publish.onsale";
  public static final String SORT_ITEMS = "item.publish.sort.items";
  public static final String SORT_ALL_ITEMS = "item.publish.sort.all";
  public static final String AREA_ROADS = "item.publish.get.roads";
  public static final String COMMUNITIES = "item.publish.get.communities";

  // member
  public static final String myProfile = "app.member.myprofile";
  public static final String uploadAvatar = "app.member.avatar.upload";
}
