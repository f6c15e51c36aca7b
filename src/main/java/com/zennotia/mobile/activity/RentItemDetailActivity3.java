package com.zennotia.mobile.activity;

/**
 * The rent listing detail: the sale detail's screen and code, loading the listing as a RentItem.
 */
public class RentItemDetailActivity3 extends SellItemDetailActivity3 {

    @Override
    public String getItemType() {
        return "R";
    }
}
