/*
 * Carries one listing of the publisher's lists and implements Parcelable by hand. writeToParcel
 * writes every field in a fixed order, the Parcel constructor reads them back in that same order,
 * and Android uses CREATOR to rebuild single instances and arrays. Adding, removing or reordering
 * a field means changing both methods together, or every later value is read into the wrong field.
 */
package com.zennotia.mobile.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A listing in the publisher's own lists (PUB_ITEM_LIST, STOCK_ITEM_LIST); the
 * publishing screens pass the chosen ones on as Parcelables.
 */
public class SimpleItem implements Parcelable {

    /**
     * Stored as a primitive long, so a missing value is 0; getHid boxes it into a Long.
     */
    private long hid;

    private String ehid;

    private String objind;

    private String hname;

    private String address;

    private String image;

    private String price;

    private String rental;

    private String layout;

    private String totalsize;

    private String typecode;

    private String closedate;

    private String endTime;

    private String modTimeFmt;

    private String sortTimeFmt;

    private String popular;

    private int isBuyerFavorUp;

    private String isExtend;

    private int remainManualSortableNumber;


    public SimpleItem() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected SimpleItem(Parcel in) {
        // A Parcel holds no field names, only a stream of values, so each read must match the type
        // and position of its write; e.g. the readInt for isBuyerFavorUp must come right after the
        // readString for popular.
        hid = in.readLong();
        ehid = in.readString();
        objind = in.readString();
        hname = in.readString();
        address = in.readString();
        image = in.readString();
        price = in.readString();
        rental = in.readString();
        layout = in.readString();
        totalsize = in.readString();
        typecode = in.readString();
        closedate = in.readString();
        endTime = in.readString();
        modTimeFmt = in.readString();
        sortTimeFmt = in.readString();
        popular = in.readString();
        isBuyerFavorUp = in.readInt();
        isExtend = in.readString();
        remainManualSortableNumber = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives null back, so null String fields survive
        // the round trip.
        dest.writeLong(hid);
        dest.writeString(ehid);
        dest.writeString(objind);
        dest.writeString(hname);
        dest.writeString(address);
        dest.writeString(image);
        dest.writeString(price);
        dest.writeString(rental);
        dest.writeString(layout);
        dest.writeString(totalsize);
        dest.writeString(typecode);
        dest.writeString(closedate);
        dest.writeString(endTime);
        dest.writeString(modTimeFmt);
        dest.writeString(sortTimeFmt);
        dest.writeString(popular);
        dest.writeInt(isBuyerFavorUp);
        dest.writeString(isExtend);
        dest.writeInt(remainManualSortableNumber);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Must be a public static field named CREATOR; Android looks it up by reflection when it
     * unparcels the class.
     */
    public static final Creator<SimpleItem> CREATOR = new Creator<SimpleItem>() {
        @Override
        public SimpleItem createFromParcel(Parcel in) {
            return new SimpleItem(in);
        }

        @Override
        public SimpleItem[] newArray(int size) {
            // Supplies the empty typed array a Parcel needs to rebuild a SimpleItem[].
            return new SimpleItem[size];
        }
    };

    /**
     * Returns a boxed Long backed by a primitive field, so the result is never null.
     */
    public Long getHid() {
        return hid;
    }

    public String geteHid() {
        return ehid;
    }

    public String getObjind() {
        return objind;
    }

    public String getHname() {
        return hname;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getRental() {
        return rental;
    }

    public String getLayout() {
        return layout;
    }

    public String getTotalsize() {
        return totalsize;
    }

    public String getTypecode() {
        return typecode;
    }

    public String getClosedate() {
        return closedate;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getModTimeFmt() {
        return modTimeFmt;
    }

    public String getSortTimeFmt() {
        return sortTimeFmt;
    }

    public String getPopular() {
        return popular;
    }

    public int getIsBuyerFavorUp() {
        return isBuyerFavorUp;
    }

    public String getIsExtend() {
        return isExtend;
    }

    /**
     * Boxed as an Integer but backed by a primitive int, so the result is never null.
     */
    public Integer getRemainManualSortableNumber() {
        return remainManualSortableNumber;
    }
}
