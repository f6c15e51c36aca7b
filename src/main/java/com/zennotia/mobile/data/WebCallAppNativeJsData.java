/*
 * Pairs a task name with its params object. params has a setter, so a caller can fill it in or
 * replace it after the call data is built.
 */
package com.zennotia.mobile.data;

/**
 * A call a web page makes through CallAppNative.run: the task and its params.
 */
public class WebCallAppNativeJsData {

    private String task;

    private WebCallAppNativeJsParams params;

    public String getTask() {
        return task;
    }

    public WebCallAppNativeJsParams getParams() {
        return params;
    }

    public void setParams(WebCallAppNativeJsParams params) {
        this.params = params;
    }
}
