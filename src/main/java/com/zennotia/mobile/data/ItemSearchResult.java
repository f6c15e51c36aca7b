/*
 * Carries one page of item search results: totals, the item list, recommendation text, condition
 * strings, an analytics data map, a notify count and an optional list of communities. The nested
 * Community and CommunityExpert types describe each community entry and the experts listed under
 * it. All three are Serializable with fixed serialVersionUIDs and expose plain getters and
 * setters. Only the outer constructor sets defaults, so a fresh result starts with zero counts and
 * an empty item list while every other field starts null.
 */
package com.zennotia.mobile.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ItemSearchResult implements Serializable {

    /**
     * Fixed so that serialized instances stay readable as long as the field layout stays
     * compatible; changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1752668723952367153L;
    private String tag;
    /**
     * Kept as a plain string; nothing here parses it as a date.
     */
    private String date;
    private String typecode;
    private String mainTitle;

    /**
     * total and numFound are separate counts that both start at 0; nothing here keeps them equal
     * or ties either to the size of items.
     */
    private Long total;
    private Long numFound;
    private List<Item> items;

    private String recomTitle;
    private String recomText;
    /**
     * Condition strings are stored as given; the list can be null because the constructor does not
     * create one.
     */
    private List<String> condition;
    /**
     * Held as a concrete HashMap with untyped Object values; it has a getter but no setter in this
     * class.
     */
    private HashMap<String, Object> gaDataLayer;
    /**
     * Boxed, so an absent count stays null instead of 0; unboxing it without a check throws
     * NullPointerException.
     */
    private Integer notifyItemTotal;

    /**
     * Gets no default from the constructor, unlike items, so it can be null and callers must check
     * it.
     */
    private List<Community> communityList;


    /**
     * Starts both counts at 0 and items as an empty ArrayList, so callers can read totals and
     * sizes of an empty result without null checks; setItems can still replace the list with null.
     */
    public ItemSearchResult() {
        this.total = this.numFound = 0L;
        this.items = new ArrayList<>();
    }

    public List<Community> getCommunityList() {
        return communityList;
    }

    public List<String> getCondition() {
        return condition;
    }

    public String getDate() {
        return date;
    }

    public HashMap<String, Object> getGaDataLayer() {
        return gaDataLayer;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public Integer getNotifyItemTotal() {
        return notifyItemTotal;
    }

    public Long getNumFound() {
        return numFound;
    }

    public String getRecomText() {
        return recomText;
    }

    public String getRecomTitle() {
        return recomTitle;
    }

    public String getTag() {
        return tag;
    }

    public Long getTotal() {
        return total;
    }

    public String getTypecode() {
        return typecode;
    }

    public void setCondition(List<String> condition) {
        this.condition = condition;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Stores the given list itself, so later changes made by the caller show through getItems.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public void setNotifyItemTotal(Integer notifyItemTotal) {
        this.notifyItemTotal = notifyItemTotal;
    }

    public void setNumFound(Long numFound) {
        this.numFound = numFound;
    }

    public void setRecomText(String recomText) {
        this.recomText = recomText;
    }

    public void setRecomTitle(String recomTitle) {
        this.recomTitle = recomTitle;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // ReflectionToStringBuilder lists every field by reflection, including the nested item and
        // community lists, so the output can be long for a full page.
        return new ReflectionToStringBuilder(this).toString();
    }

    /**
     * One community entry in the result; primitive int fields such as rank, id and isNc read 0
     * when never set, while the String, List, Map and Boolean fields stay null.
     */
    public static class Community implements Serializable {

        private static final long serialVersionUID = 5838270414992895156L;

        private String ageDesc;
        private String area_name;
        private int rank;
        private String rankType;
        private String road;
        private String location_desc;
        private String community;
        private int id;
        private String on_hid;
        private String price_info;
        private String detailUrl;
        private String realpriceTitle;
        private String realpriceUrl;
        private String realpriceUnit;
        private List<String> images;
        private int isNc;
        private String image;
        private String floor_desc;
        /**
         * Experts shown for this community, each described by the nested CommunityExpert type.
         */
        private List<CommunityExpert> listExpert;
        private String near_poi;
        private String zipcode;
        private String rooms;
        /**
         * String pairs tied to the rank; this class only stores and returns the map.
         */
        private Map<String, String> rankUrlParams;

        /**
         * Holds three states: true, false, or null when never set. isFavorite returns the boxed
         * value, so using it directly as a condition throws NullPointerException when it is null.
         */
        private Boolean isFavorite;

        public String getAgeDesc() {
            return this.ageDesc;
        }

        public String getArea_name() {
            return this.area_name;
        }

        public String getCommunity() {
            return this.community;
        }

        public String getDetailUrl() {
            return this.detailUrl;
        }

        public String getFloor_desc() {
            return this.floor_desc;
        }

        public int getId() {
            return this.id;
        }

        public String getImage() {
            return this.image;
        }

        public List<String> getImages() {
            return this.images;
        }

        public int getIsNc() {
            return this.isNc;
        }

        public List<CommunityExpert> getListExpert() {
            return this.listExpert;
        }

        public String getLocation_desc() {
            return this.location_desc;
        }

        public String getNear_poi() {
            return this.near_poi;
        }

        public String getOn_hid() {
            return this.on_hid;
        }

        public String getPrice_info() {
            return this.price_info;
        }

        public int getRank() {
            return this.rank;
        }

        public String getRankType() {
            return this.rankType;
        }

        public Map<String, String> getRankUrlParams() {
            return this.rankUrlParams;
        }

        public String getRealpriceTitle() {
            return this.realpriceTitle;
        }

        public String getRealpriceUnit() {
            return this.realpriceUnit;
        }

        public String getRealpriceUrl() {
            return this.realpriceUrl;
        }

        public String getRoad() {
            return road;
        }

        public String getRooms() {
            return this.rooms;
        }

        public String getZipcode() {
            return zipcode;
        }

        public Boolean isFavorite() {
            return this.isFavorite;
        }

        public void setAgeDesc(String ageDesc) {
            this.ageDesc = ageDesc;
        }

        public void setArea_name(String area_name) {
            this.area_name = area_name;
        }

        public void setCommunity(String community) {
            this.community = community;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public void setFavorite(Boolean isFavorite) {
            this.isFavorite = isFavorite;
        }

        public void setFloor_desc(String floor_desc) {
            this.floor_desc = floor_desc;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public void setIsNc(int isNc) {
            this.isNc = isNc;
        }

        public void setListExpert(List<CommunityExpert> listExpert) {
            this.listExpert = listExpert;
        }

        public void setLocation_desc(String location_desc) {
            this.location_desc = location_desc;
        }

        public void setNear_poi(String near_poi) {
            this.near_poi = near_poi;
        }

        public void setOn_hid(String on_hid) {
            this.on_hid = on_hid;
        }

        public void setPrice_info(String price_info) {
            this.price_info = price_info;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setRankType(String rankType) {
            this.rankType = rankType;
        }

        public void setRankUrlParams(Map<String, String> rankUrlParams) {
            this.rankUrlParams = rankUrlParams;
        }

        public void setRealpriceTitle(String realpriceTitle) {
            this.realpriceTitle = realpriceTitle;
        }

        public void setRealpriceUnit(String realpriceUnit) {
            this.realpriceUnit = realpriceUnit;
        }

        public void setRealpriceUrl(String realpriceUrl) {
            this.realpriceUrl = realpriceUrl;
        }

        public void setRoad(String road) {
            this.road = road;
        }

        public void setRooms(String rooms) {
            this.rooms = rooms;
        }

        public void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }

        @Override
        public String toString() {
            // ToStringBuilder with nothing appended prints only the class name and identity hash,
            // not the field values.
            return new ToStringBuilder(this).toString();
        }
    }

    /**
     * One expert listed under a Community, with contact and affiliation strings and an int id that
     * reads 0 when unset.
     */
    public static class CommunityExpert implements Serializable {

        private static final long serialVersionUID = 8249650306924284628L;

        private int id;
        private String nick;
        private String branch;
        private String company;
        private String image;
        private String phone;

        public String getBranch() {
            return branch;
        }

        public String getCompany() {
            return company;
        }

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getNick() {
            return nick;
        }

        public String getPhone() {
            return phone;
        }

        public void setBranch(String branch) {
            this.branch = branch;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        @Override
        public String toString() {
            // As in Community, builds the string from ToStringBuilder with no fields appended.
            return new ToStringBuilder(this).toString();
        }
    }
}
