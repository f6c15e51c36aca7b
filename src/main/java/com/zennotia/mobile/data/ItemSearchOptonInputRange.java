/*
 * Holds a start bound and an end bound for one range search key and turns them into two strings.
 * The first is a readable description with a unit suffix chosen from the key name; the second is a
 * comma-joined value. Gson maps the JSON fields by the names given in SerializedName. Both bounds
 * must be set as non-null strings before generateDesc or generateValue is called, because each
 * method calls methods on them and the constructor leaves them null.
 */
package com.zennotia.mobile.data;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ItemSearchOptonInputRange implements Serializable {
    @SerializedName("desc")
    private String desc;
    @SerializedName("value")
    private String value;
    @SerializedName("keyName")
    private String keyName;
    @SerializedName("startValue")
    private String startValue;
    @SerializedName("endValue")
    private String endValue;

    public ItemSearchOptonInputRange(String keyName) {
        super();
        this.keyName = keyName;
    }

    /**
     * Maps a known key name to its unit suffix and returns an empty string for any other key;
     * column must be non-null because equals is called on it.
     */
    public static String name2unit(String column) {
        String unit;
        if (column.equals("listprice_l")) {
            unit = "萬";
        } else if (column.equals("rental_l")) {
            unit = "元";
        } else if (column.equals("findate_l")) {
            unit = "年";
        } else if (column.equals("bedrooms_i")) {
            unit = "房";
        } else if (column.equals("totalsize_d")) {
            unit = "坪";
        } else if (column.equals("floor_l")) {
            unit = "樓";
        } else {
            unit = "";
        }
        return unit;
    }

    public void generateDesc() {
        String unit = name2unit(keyName);
        String rsp1 = "";
        String rsp2 = "";
        String rsp3 = "";

        // There are four cases. Only a start gives start plus unit followed by 以上, only an end
        // gives end plus unit followed by 以下, neither gives a lone dash, and both give start~end
        // with the unit on each; for keyName bedrooms_i, start 2 and end 4 give 2房~4房.
        if (getStartValue().length() != 0 && getEndValue().length() == 0) {
            rsp1 = getStartValue() + unit;
            rsp2 = "";
            rsp3 = "以上";
        } else if (getStartValue().length() == 0 && getEndValue().length() != 0) {
            rsp1 = getEndValue() + unit;
            rsp2 = "";
            rsp3 = "以下";
        } else if (getStartValue().length() == 0 && getEndValue().length() == 0) {
            rsp1 = "";
            rsp2 = "-";
            rsp3 = "";
        } else {
            rsp1 = getStartValue() + unit;
            rsp2 = "~";
            rsp3 = getEndValue() + unit;
        }
        desc = rsp1 + rsp2 + rsp3;
    }

    public void generateValue() {
        // An empty bound becomes a single space so the comma keeps both positions: start 500 with
        // an empty end gives "500, ", and two empty bounds give " , ".
        value = (getStartValue().isEmpty() ? " " : getStartValue()) + "," + (getEndValue().isEmpty() ? " " : getEndValue());
    }

    public String getDesc() {
        return desc;
    }

    public String getEndValue() {
        return endValue;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getStartValue() {
        return startValue;
    }

    public String getValue() {
        return value;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEndValue(String endValue) {
        this.endValue = endValue;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
