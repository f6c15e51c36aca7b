/*
 * Serializable holder exposing only getters; quota is a boxed Integer and may be null.
 */
package com.zennotia.mobile.data;

import java.io.Serializable;

/**
 * The publishing plan of a member: its name and how many listings it still allows.
 */
public class BasicProduct implements Serializable {

    private String name;

    private Integer quota;

    public String getName() {
        return name;
    }

    public Integer getQuota() {
        return quota;
    }
}
