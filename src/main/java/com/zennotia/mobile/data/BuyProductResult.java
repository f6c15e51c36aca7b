/*
 * Plain holder with getters only; all fields start null, and the point counts are boxed Integers,
 * so check them before unboxing.
 */
package com.zennotia.mobile.data;

/**
 * The result of buying an ad for published listings (PublishResultActivity).
 */
public class BuyProductResult {

    private String groupName;

    private Integer usePoint;

    private Integer userPoint;

    private String expireDate;

    public String getGroupName() {
        return groupName;
    }

    public Integer getUsePoint() {
        return usePoint;
    }

    public Integer getUserPoint() {
        return userPoint;
    }

    public String getExpireDate() {
        return expireDate;
    }
}
