/*
 * A read-only holder for one listing's row in the effect report: identifiers, display texts, four
 * counters and two int flags. Every text field, price and size included, stays a String as
 * received, so any formatting is left to the screen that shows it.
 */
package com.zennotia.mobile.data;

/**
 * Views and contacts of one listing (sellItem.get.item.effect.report).
 */
public class SellItemItem {

    private String hid;

    private String hname;

    private String address;

    private String coverImage;

    private String price;

    private String totalSize;

    private String type;

    /**
     * A plain text value; no date parsing happens here.
     */
    private String upDate;

    private int view;

    private int advance;

    private int advanceCall;

    private int phoneCall;

    private int isPayAd;

    private int isBuyerFavorUp;

    public String getHid() {
        return hid;
    }

    public String getHname() {
        return hname;
    }

    public String getAddress() {
        return address;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getPrice() {
        return price;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public String getType() {
        return type;
    }

    public String getUpDate() {
        return upDate;
    }

    public int getView() {
        return view;
    }

    public int getAdvance() {
        return advance;
    }

    public int getAdvanceCall() {
        return advanceCall;
    }

    public int getPhoneCall() {
        return phoneCall;
    }

    public int getIsPayAd() {
        return isPayAd;
    }

    public int getIsBuyerFavorUp() {
        return isBuyerFavorUp;
    }
}
