/*
 * Holds the nearby real-price block: the road and type code it was taken for, a count, a link, and
 * a list of Sample records, each with its own list of Data lines. Most fields are boxed (Boolean,
 * Integer), so each can be null when not given and must be checked before unboxing.
 */
package com.zennotia.mobile.data;

import java.util.List;

/**
 * Recorded real prices near a listing (nearRealPrice of the item detail reply).
 */
public class ItemDetailRealPrice {

    private String road;

    private String typecode;

    /**
     * A Boolean with three states: true, false, or null when not given.
     */
    private Boolean parkingType;

    private Integer total;

    private String url;

    private Boolean showRealpriceNearby;

    private List<Sample> samples;

    public String getRoad() {
        return road;
    }

    public String getTypecode() {
        return typecode;
    }

    public Boolean getParkingType() {
        return parkingType;
    }

    public Integer getTotal() {
        return total;
    }

    public String getUrl() {
        return url;
    }

    public Boolean getShowRealpriceNearby() {
        return showRealpriceNearby;
    }

    public List<Sample> getSamples() {
        return samples;
    }

    /**
     * One real-price record.
     */
    public static class Sample {

        private String addr;

        /**
         * closeDate and garagePrice are kept as text as received.
         */
        private String closeDate;

        private String garagePrice;

        private List<Data> datas;

        public String getAddr() {
            return addr;
        }

        public String getCloseDate() {
            return closeDate;
        }

        public String getGaragePrice() {
            return garagePrice;
        }

        public List<Data> getDatas() {
            return datas;
        }

        /**
         * One line of a sample, and whether its price includes parking.
         */
        public static class Data {

            private String data;

            /**
             * Null when not given, which is neither yes nor no.
             */
            private Boolean includeGarage;

            public String getData() {
                return data;
            }

            public Boolean getIncludeGarage() {
                return includeGarage;
            }
        }
}
}
