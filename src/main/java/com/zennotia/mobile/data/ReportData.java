/*
 * Carries one row of a listing-effect report: a month label and four int counters (view, advance,
 * advanceCall, phoneCall). The class has no setters or logic and exposes the values only through
 * getters.
 */
package com.zennotia.mobile.data;

/**
 * Views and contacts of the member's listings over a period (ItemEffectActivity).
 */
public class ReportData {

    private String month;

    private int view;

    private int advance;

    private int advanceCall;

    private int phoneCall;

    public String getMonth() {
        return month;
    }

    public int getView() {
        return view;
    }

    public int getAdvance() {
        return advance;
    }

    public int getAdvanceCall() {
        return advanceCall;
    }

    public int getPhoneCall() {
        return phoneCall;
    }
}
