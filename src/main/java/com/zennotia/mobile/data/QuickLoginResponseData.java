/*
 * Holds the login outcome, an error message and the Member; result is a Boolean, so it can be
 * null, and unboxing it then throws.
 */
package com.zennotia.mobile.data;

/**
 * The reply of app.member.verify.login.
 */
public class QuickLoginResponseData {

    private Boolean result;

    private String errMsg;

    private Member member;

    public Boolean getResult() {
        return result;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public Member getMember() {
        return member;
    }
}
