/*
 * Groups three parts of the item detail reply: the community itself, nearby real prices as an
 * ItemDetailRealPrice, and the same-community listings for sale. The nested types only expose
 * getters, so every value comes from whatever fills the fields. Numbers that are never set read as
 * 0, booleans as false and objects as null. SellInfo nests Market for the market figures and
 * RoomInfo for one group per room count. Both SellInfo and RoomInfo carry a condition map of
 * option key to a set of values.
 */
package com.zennotia.mobile.data;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The community part of an item detail reply (communityInfo).
 */
public class ItemCommunityInfo {

    private Community community;

    private ItemDetailRealPrice realprice;

    private SellInfo samples;

    public Community getCommunity() {
        return community;
    }

    public ItemDetailRealPrice getRealprice() {
        return realprice;
    }

    public SellInfo getSamples() {
        return samples;
    }

    /**
     * The community's own data.
     */
    public static class Community {

        private String name;

        private String title;

        private String address;

        /**
         * A float, so the age can hold a fraction; it reads 0.0 when never set, the same as a real
         * zero.
         */
        private float age;

        /**
         * households is kept as text, not a number, like totalPriceMin below.
         */
        private String households;

        private String image;

        private int shareRatio;

        private String totalPriceMin;

        private String communityDetailUrl;

        private String nearPoiName;

        private int nearPoiDistance;

        private boolean isExpert;

        private boolean isPlanImage;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getAddress() {
            return address;
        }

        public float getAge() {
            return age;
        }

        public String getHouseholds() {
            return households;
        }

        public String getImage() {
            return image;
        }

        public int getShareRatio() {
            return shareRatio;
        }

        public String getTotalPriceMin() {
            return totalPriceMin;
        }

        public String getCommunityDetailUrl() {
            return communityDetailUrl;
        }

        public String getNearPoiName() {
            return nearPoiName;
        }

        public int getNearPoiDistance() {
            return nearPoiDistance;
        }

        public boolean isExpert() {
            return isExpert;
        }

        public boolean isPlanImage() {
            return isPlanImage;
        }
    }

    /**
     * Listings for sale in the same community.
     */
    public static class SellInfo {

        private int total;

        /**
         * Maps an option key to its set of values, the same shape as the condition of
         * ItemSearchCondition, whose clone copies Set values into a LinkedHashSet.
         */
        private HashMap<String,Set<String>> totalCondition;

        private Market market;

        private List<RoomInfo> roomList;

        public int getTotal() {
            return total;
        }

        public HashMap<String,Set<String>> getTotalCondition() {
            return totalCondition;
        }

        public Market getMarket() {
            return market;
        }

        public List<RoomInfo> getRoomList() {
            return roomList;
        }

        /**
         * How the listing's community does on the market.
         */
        public static class Market {

            private int browse;

            private int priceDown;

            /**
             * An int here, where ItemCommunity keeps rank as a String.
             */
            private int rank;

            private String rankType;

            public int getBrowse() {
                return browse;
            }

            public int getPriceDown() {
                return priceDown;
            }

            public int getRank() {
                return rank;
            }

            public String getRankType() {
                return rankType;
            }
        }

        /**
         * Listings of one room count: how many, and their size and price ranges.
         * The condition searches them.
         */
        public static class RoomInfo {

            /**
             * The room count this group is for; it reads 0 when never set, which cannot be told
             * apart from a group of zero rooms.
             */
            private int room;

            /**
             * count and the size and price bounds are strings, so any arithmetic on them needs
             * parsing first.
             */
            private String count;

            private String minSize;

            private String maxSize;

            private String minPrice;

            private String maxPrice;

            /**
             * The search condition for just this group, shaped like totalCondition: option key to
             * a set of values.
             */
            private HashMap<String,Set<String>> condition;

            public int getRoom() {
                return room;
            }

            public String getCount() {
                return count;
            }

            public String getMinSize() {
                return minSize;
            }

            public String getMaxSize() {
                return maxSize;
            }

            public String getMinPrice() {
                return minPrice;
            }

            public String getMaxPrice() {
                return maxPrice;
            }

            public HashMap<String,Set<String>> getCondition() {
                return condition;
            }
        }
}
}
