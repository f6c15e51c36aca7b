/*
 * Holds the server's message and two boxed Integer values. Either Integer may be null when it was
 * never set, and unboxing a null throws.
 */
package com.zennotia.mobile.data;

/**
 * The reply of app.member.verify.send: how long the code lives (seconds) and how many tries are left.
 */
public class VeryfyCodeResponseData {

    private String message;

    private Integer lifetime;

    private Integer allowTimes;

    public String getMessage() {
        return message;
    }

    public Integer getLifetime() {
        return lifetime;
    }

    public Integer getAllowTimes() {
        return allowTimes;
    }
}
