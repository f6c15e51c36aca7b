/*
 * Holds the contact of a listing and derives its callable numbers from tel1 and tel2. hasTel and
 * getPhoneNums apply the same test, StringUtils.isNotEmpty, so hasTel is true exactly when
 * getPhoneNums returns a non-empty list. The flags are of mixed kinds. isOnline, highResponse and
 * licenseVerify are boxed and so can be null. isPrtdphone and isInteractiveChat are primitives
 * that read false or 0 when unset.
 */
package com.zennotia.mobile.data;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Who to contact about a listing (contact of the item detail reply).
 */
public class ItemContact implements Serializable {

    /**
     * A Long, so it stays null when no user id is given.
     */
    private Long userId;

    private String name;

    private String ident;

    private String image;

    private String companyName;

    private String branchName;

    private String franchiseName;

    private String franchiseType;

    private String tel1;

    private String tel2;

    private boolean isPrtdphone;

    private String lineUrl;

    /**
     * Integer rather than int, so a missing value stays null instead of reading as 0.
     */
    private Integer isOnline;

    private int isInteractiveChat;

    private Boolean highResponse;

    private String itemMemo;

    private Boolean licenseVerify;

    private String verifyText;

    private String vipTitle;

    private String taxId;

    private String serviceFee;

    private String ownerAgentDeclare;

    private String community;

    /**
     * isNotEmpty is false only for null and ""; a blank " " counts as a number, so tel1 = "" with
     * tel2 = " " gives true.
     */
    public boolean hasTel() {
        return StringUtils.isNotEmpty(tel1) || StringUtils.isNotEmpty(tel2);
    }

    /** The phone numbers to call, tel1 first; empty ones are left out. */
    public List<String> getPhoneNums() {
        // A fresh list on each call, so callers may change it; equal tel1 and tel2 both go in,
        // giving the same number twice.
        List<String> nums = new ArrayList<>();
        if (StringUtils.isNotEmpty(tel1)) nums.add(tel1);
        if (StringUtils.isNotEmpty(tel2)) nums.add(tel2);
        return nums;
    }

    public Long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getIdent() {
        return ident;
    }

    public String getImage() {
        return image;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getFranchiseName() {
        return franchiseName;
    }

    public String getFranchiseType() {
        return franchiseType;
    }

    public String getTel1() {
        return tel1;
    }

    public String getTel2() {
        return tel2;
    }

    public boolean isPrtdphone() {
        return isPrtdphone;
    }

    public String getLineUrl() {
        return lineUrl;
    }

    public Integer getIsOnline() {
        return isOnline;
    }

    public int getIsInteractiveChat() {
        return isInteractiveChat;
    }

    public Boolean getHighResponse() {
        return highResponse;
    }

    public String getItemMemo() {
        return itemMemo;
    }

    public Boolean getLicenseVerify() {
        return licenseVerify;
    }

    public String getVerifyText() {
        return verifyText;
    }

    public String getVipTitle() {
        return vipTitle;
    }

    public String getTaxId() {
        return taxId;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public String getOwnerAgentDeclare() {
        return ownerAgentDeclare;
    }

    public String getCommunity() {
        return community;
    }
}
