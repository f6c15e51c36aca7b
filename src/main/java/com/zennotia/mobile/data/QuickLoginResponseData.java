package com.zennotia.mobile.data;

/**
 * The reply of app.member.verify.login.
 */
public class QuickLoginResponseData {

    private boolean result;

    private String errMsg;

    private Member member;

    public boolean getResult() {
        return result;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public Member getMember() {
        return member;
    }
}
