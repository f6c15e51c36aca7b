/*
 * Pairs an overall total with a list of ItemCountData entries; nothing here checks that the total
 * equals the sum of the list. toString prints both fields through reflection.
 */
package com.zennotia.mobile.data;

import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class ItemTotalCountData {
    private Integer total;

    private List<ItemCountData> totals;

    public Integer getTotal() {
        return this.total;
    }

    public List<ItemCountData> getTotals() {
        return this.totals;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setTotals(List<ItemCountData> totals) {
        this.totals = totals;
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this);
    }

}
