/*
 * Adds rent terms to Item as fourteen strings, each read through a getter, with no setter or logic
 * here. Even yes-or-no terms such as allowCook, allowPet and allowShortRent, and the date
 * immigrateDate, are strings, so any test on them is a string comparison.
 */
package com.zennotia.mobile.data;

/**
 * A listing for rent: the rent terms on top of Item.
 */
public class RentItem extends Item {

    /**
     * deposit and rentIncluded are text as received, not amounts.
     */
    private String deposit;

    private String rentIncluded;

    private String equipment;

    private String furniture;

    private String identity;

    private String sex;

    private String allowCook;

    private String allowPet;

    private String allowShortRent;

    private String immigrateDate;

    private String landlord;

    private String partition;

    private String partitionDesc;

    private String environment;

    public String getDeposit() {
        return deposit;
    }

    public String getRentIncluded() {
        return rentIncluded;
    }

    public String getEquipment() {
        return equipment;
    }

    public String getFurniture() {
        return furniture;
    }

    public String getIdentity() {
        return identity;
    }

    public String getSex() {
        return sex;
    }

    public String getAllowCook() {
        return allowCook;
    }

    public String getAllowPet() {
        return allowPet;
    }

    public String getAllowShortRent() {
        return allowShortRent;
    }

    public String getImmigrateDate() {
        return immigrateDate;
    }

    public String getLandlord() {
        return landlord;
    }

    public String getPartition() {
        return partition;
    }

    public String getPartitionDesc() {
        return partitionDesc;
    }

    public String getEnvironment() {
        return environment;
    }
}
