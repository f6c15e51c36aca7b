/*
 * Gson parses search and detail replies into this class by field name, with SerializedName
 * covering the alternate spellings. Being Serializable, the whole object can be serialized. As a
 * ClusterItem it places a map marker from lat and lng. Most members are plain getters. A few
 * setters let code patch a parsed listing, and public boxed fields carry numeric sort keys next to
 * the display strings.
 */
package com.zennotia.mobile.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A listing (sell or rent) as the search and detail replies send it; the field names are its JSON
 * keys. Where the code reads one value under two spellings (totalSize/totalsize, mainSize/mainsize,
 * maxPrice/maxprice) one field takes either key.
 */
public class Item implements Serializable, ClusterItem {

    /**
     * A primitive long, so a reply without hid leaves it 0 rather than null.
     */
    private long hid;

    private String ehid;

    private String objind;

    private String hname;

    private String title;

    private String address;

    private String road;

    protected String zipcode;

    private String zipcodeId;

    private String cityId;

    private String cover;

    private String image;

    /**
     * A Java array that Gson fills from a JSON array; it is null when the key is missing.
     */
    private String[] images;

    private String price;

    /**
     * Gson reads either "maxPrice" or "maxprice" into this field. If both appear, the one later in
     * the JSON wins.
     */
    @SerializedName(value = "maxPrice", alternate = {"maxprice"})
    private String maxPrice;

    /**
     * Unlike the string price this is an int, so it holds whole numbers only and is 0 when absent.
     */
    private int rawPrice;

    private String disPrice;

    private String singleprice;

    private String unitPrice;

    /**
     * Boxed Booleans such as priceTag are null when their key is missing, so unboxing them without
     * a check throws.
     */
    private Boolean priceTag;

    private String layout;

    private String shortLayout;

    @SerializedName(value = "totalSize", alternate = {"totalsize"})
    private String totalSize;

    @SerializedName(value = "mainSize", alternate = {"mainsize"})
    private String mainSize;

    private Boolean sizeTag;

    private String sizeType;

    private String floor;

    private String floors;

    private String lift;

    private String lifts;

    private String parking;

    private String findate;

    private String houseAge;

    private String typecode;

    private String typecodeName;

    private String usecode;

    private String usecodeName;

    private String community;

    private String communityRealName;

    /**
     * Nested objects parsed into their own classes; they are null when the reply omits them.
     */
    private ItemCommunity itemCommunity;

    private ItemContact itemContact;

    private List<String> keywordTags;

    private List<Map<String,String>> keywordTagList;

    private String nearPoiName;

    private String nearPoiTitle;

    private String nearPoiDistance;

    private String distance;

    private Boolean distanceTag;

    private String landmarkDistance;

    private Boolean fclandTag;

    /**
     * Raw Map and List types. Gson fills them with its default types, such as LinkedTreeMap,
     * ArrayList and Double for numbers.
     */
    private Map favorExponent;

    private List favorPersonalize;

    /**
     * Boxed, so it is null when absent, unlike the primitive lat and lng.
     */
    private Double sortScore;

    private String isVisitedAt;

    private Boolean newRecom;

    /**
     * Primitive doubles, so a listing without coordinates gets 0,0 and its marker is placed there.
     */
    private double lat;

    private double lng;

    private String fromId;

    private String fromType;

    private String status;

    /** Where the listing came from: 1 fed through the API (轉拋), 2 posted here. */
    private String src;

    private String youtube;

    private Map<String,Object> gaDataLayer;

    /**
     * Parsed separately from gaDataLayer; the two maps are never merged here.
     */
    private Map<String,Object> gaDataLayer4CallToAction;

    private List<String> question;

    private String agetypeName;

    private String baseSize;

    private String direction;

    private String garage;

    private String layoutAdditionDesc;

    private String loanCalcUrl;

    private String manageDesc;

    private String management;

    private String nearMarket;

    private String nearMotor;

    private String nearMrt;

    private String nearOther;

    private String nearPark;

    private String nearSchool;

    private String nearSports;

    private String otherRemark;

    private String otherSize;

    private String parkingsKind;

    private String parkingsPrice;

    private String parkingsPriceIncluded;

    private String parkingsRental;

    private String propertyRight;

    private String propertyUsecode;

    private String regGarageSize;

    private String remark;

    private String securityFee;

    private String shareSize;

    private String subSize;

    private String totalSizeAndParking;

    private String transport;

    /**
     * Primitive booleans are false when their key is absent, so a missing key and false cannot be
     * told apart.
     */
    private boolean favorite;

    private boolean isNew;

    private boolean recom;

    private boolean lowerPrice;

    private boolean priorSpec;

    private boolean adv;

    private boolean land;

    private boolean factory;

    private boolean hotSell;

    private boolean onSale;

    private boolean forSale;

    private boolean deletable;

    private boolean downable;

    private boolean ediable;

    private boolean openable;

    private boolean returnable;

    private boolean shareable;

    /** Set by the app from the detail reply (SellItemDetailActivity3), not parsed. */
    private transient JsonObject otherData;

    /** Sort keys of the map group list (GroupItemMapActivity). */
    public Double priceraw;

    /**
     * rentalraw, singlepriceraw, totalsizeraw and modtimeraw are boxed, so a missing value stays
     * null, and any comparison must handle that before unboxing.
     */
    public Double rentalraw;

    public Double singlepriceraw;

    public Double totalsizeraw;

    public Long modtimeraw;

    /**
     * Read through its own getter isNewItem. It is unrelated to isNew, which holds the parsed
     * "isNew" key.
     */
    public boolean isNewItem;

    public boolean isNewItem() {
        return isNewItem;
    }

    /** Where the listing stands, for its marker. */
    @Override
    public LatLng getPosition() {
        // Builds a new LatLng on every call from the current lat and lng, so setLat and setLng
        // change the position the next time it is read.
        return new LatLng(lat, lng);
    }

    /**
     * Transient, so neither Gson nor Java serialization carries it. A listing rebuilt from JSON or
     * from a serialized copy returns null here until the field is set again.
     */
    public JsonObject getOtherData() {
        return otherData;
    }

    public void setOtherData(JsonObject otherData) {
        this.otherData = otherData;
    }

    /**
     * Boxes the primitive, so this never returns null. setHid unboxes its argument, so passing
     * null throws a NullPointerException.
     */
    public Long getHid() {
        return hid;
    }

    public void setHid(Long hid) {
        this.hid = hid;
    }

    /**
     * ehid is a separate key; nothing here derives it from hid.
     */
    public String geteHid() {
        return ehid;
    }

    public String getObjind() {
        return objind;
    }

    public void setObjind(String objind) {
        this.objind = objind;
    }

    public String getHname() {
        return hname;
    }

    public void setHname(String hname) {
        this.hname = hname;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getRoad() {
        return road;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getZipcodeId() {
        return zipcodeId;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getImage() {
        return image;
    }

    /**
     * Stores the array passed in, so later changes to that array show through getImages.
     */
    public void setImages(String[] images) {
        this.images = images;
    }

    public String[] getImages() {
        return images;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The same field as getMaxprice, typed as CharSequence for setting on text views.
     */
    public CharSequence getMaxPrice() {
        return maxPrice;
    }

    public String getMaxprice() {
        return maxPrice;
    }

    public int getRawPrice() {
        return rawPrice;
    }

    public String getDisPrice() {
        return disPrice;
    }

    public String getSingleprice() {
        return singleprice;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Boolean getPriceTag() {
        return priceTag;
    }

    public String getLayout() {
        return layout;
    }

    public String getShortLayout() {
        return shortLayout;
    }

    public String getTotalSize() {
        return totalSize;
    }

    /**
     * These setters overwrite the parsed strings in place on this object.
     */
    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * getTotalsize and getTotalSize read one field, as do getMainsize and getMainSize, so either
     * spelling in the reply reaches both getters.
     */
    public String getTotalsize() {
        return totalSize;
    }

    public String getMainSize() {
        return mainSize;
    }

    public void setMainSize(String mainSize) {
        this.mainSize = mainSize;
    }

    public String getMainsize() {
        return mainSize;
    }

    public Boolean getSizeTag() {
        return sizeTag;
    }

    public String getSizeType() {
        return sizeType;
    }

    public String getFloor() {
        return floor;
    }

    public String getFloors() {
        return floors;
    }

    public void setFloors(String floors) {
        this.floors = floors;
    }

    public String getLift() {
        return lift;
    }

    public String getLifts() {
        return lifts;
    }

    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public String getFindate() {
        return findate;
    }

    public void setFindate(String findate) {
        this.findate = findate;
    }

    public String getHouseAge() {
        return houseAge;
    }

    public String getTypecode() {
        return typecode;
    }

    public String getTypecodeName() {
        return typecodeName;
    }

    public String getUsecode() {
        return usecode;
    }

    public String getUsecodeName() {
        return usecodeName;
    }

    public String getCommunity() {
        return community;
    }

    public String getCommunityRealName() {
        return communityRealName;
    }

    /**
     * Returns the parsed object itself, so changes made through it alter this listing.
     */
    public ItemCommunity getItemCommunity() {
        return itemCommunity;
    }

    public ItemContact getItemContact() {
        return itemContact;
    }

    /**
     * The returned lists are the parsed ones, not copies, and they may be null.
     */
    public List<String> getKeywordTags() {
        return keywordTags;
    }

    public List<Map<String,String>> getKeywordTagList() {
        return keywordTagList;
    }

    public String getNearPoiName() {
        return nearPoiName;
    }

    public String getNearPoiTitle() {
        return nearPoiTitle;
    }

    public String getNearPoiDistance() {
        return nearPoiDistance;
    }

    /**
     * Distances are display strings as sent; nothing here converts units.
     */
    public String getDistance() {
        return distance;
    }

    public Boolean getDistanceTag() {
        return distanceTag;
    }

    public String getLandmarkDistance() {
        return landmarkDistance;
    }

    public Boolean getFclandTag() {
        return fclandTag;
    }

    /**
     * Raw types, so callers have to cast what they take out.
     */
    public Map getFavorExponent() {
        return favorExponent;
    }

    public List getFavorPersonalize() {
        return favorPersonalize;
    }

    public Double getSortScore() {
        return sortScore;
    }

    public String getIsVisitedAt() {
        return isVisitedAt;
    }

    /**
     * isVisitedAt is a string as parsed or set; nothing here formats it.
     */
    public void setIsVisitedAt(String isVisitedAt) {
        this.isVisitedAt = isVisitedAt;
    }

    public Boolean getNewRecom() {
        return newRecom;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromType() {
        return fromType;
    }

    public String getSrc() {
        return src;
    }

    public String getStatus() {
        return status;
    }

    public String getYoutube() {
        return youtube;
    }

    /**
     * The maps are Object-valued, so Gson delivers JSON numbers in them as Double.
     */
    public Map<String,Object> getGaDataLayer() {
        return gaDataLayer;
    }

    public Map<String,Object> getGaDataLayer4CallToAction() {
        return gaDataLayer4CallToAction;
    }

    public List<String> getQuestion() {
        return question;
    }

    public String getAgetypeName() {
        return agetypeName;
    }

    public String getBaseSize() {
        return baseSize;
    }

    public String getDirection() {
        return direction;
    }

    public String getGarage() {
        return garage;
    }

    public String getLayoutAdditionDesc() {
        return layoutAdditionDesc;
    }

    public String getLoanCalcUrl() {
        return loanCalcUrl;
    }

    public String getManageDesc() {
        return manageDesc;
    }

    public String getManagement() {
        return management;
    }

    public String getNearMarket() {
        return nearMarket;
    }

    public String getNearMotor() {
        return nearMotor;
    }

    public String getNearMrt() {
        return nearMrt;
    }

    public String getNearOther() {
        return nearOther;
    }

    public String getNearPark() {
        return nearPark;
    }

    public String getNearSchool() {
        return nearSchool;
    }

    public String getNearSports() {
        return nearSports;
    }

    public String getOtherRemark() {
        return otherRemark;
    }

    public String getOtherSize() {
        return otherSize;
    }

    public String getParkingsKind() {
        return parkingsKind;
    }

    public String getParkingsPrice() {
        return parkingsPrice;
    }

    public String getParkingsPriceIncluded() {
        return parkingsPriceIncluded;
    }

    public String getParkingsRental() {
        return parkingsRental;
    }

    public String getPropertyRight() {
        return propertyRight;
    }

    public String getPropertyUsecode() {
        return propertyUsecode;
    }

    public String getRegGarageSize() {
        return regGarageSize;
    }

    public String getRemark() {
        return remark;
    }

    public String getSecurityFee() {
        return securityFee;
    }

    public String getShareSize() {
        return shareSize;
    }

    public String getSubSize() {
        return subSize;
    }

    public String getTotalSizeAndParking() {
        return totalSizeAndParking;
    }

    public String getTransport() {
        return transport;
    }

    /**
     * A parsed flag that setFavorite overwrites; nothing here keeps it in step with a favourites
     * list.
     */
    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isRecom() {
        return recom;
    }

    public boolean isLowerPrice() {
        return lowerPrice;
    }

    public boolean isPriorSpec() {
        return priorSpec;
    }

    public boolean isAdv() {
        return adv;
    }

    public boolean isLand() {
        return land;
    }

    public boolean isFactory() {
        return factory;
    }

    public boolean isHotSell() {
        return hotSell;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public boolean isForSale() {
        return forSale;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isDownable() {
        return downable;
    }

    /**
     * ediable follows the field and key as spelled. Renaming the field would stop Gson from
     * filling it.
     */
    public boolean isEdiable() {
        return ediable;
    }

    public boolean isOpenable() {
        return openable;
    }

    public boolean isReturnable() {
        return returnable;
    }

    public boolean isShareable() {
        return shareable;
    }
}
