/*
 * A Serializable pair of a category name and its tag strings, read only through getters.
 */
package com.zennotia.mobile.data;

import java.io.Serializable;
import java.util.List;

/**
 * One category of feature tags a listing can take.
 */
public class TagInfos implements Serializable {

    private String category;

    private List<String> tags;

    public String getCategory() {
        return category;
    }

    public List<String> getTags() {
        return tags;
    }
}
