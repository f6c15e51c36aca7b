/*
 * Holds the tag data of a listing being posted: plain string lists, categories of selectable tags,
 * and two counters for custom tags. Only customTagsAvailableCount has a setter, so it is the one
 * value callers can change after the reply is read.
 */
package com.zennotia.mobile.data;

import java.io.Serializable;
import java.util.List;

/**
 * The feature tags of a listing being posted (item.publish.sellitem.tags): the tags found in its
 * remark, the member's own tags with how many more may be added, and the tags to choose from.
 */
public class TagData implements Serializable {

    private List<String> keywordTags;

    private List<String> customTags;

    private int customTagsMaxCount;

    private int customTagsAvailableCount;

    private List<TagInfos> availableTags;

    public List<String> getKeywordTags() {
        return keywordTags;
    }

    public List<String> getCustomTags() {
        return customTags;
    }

    public int getCustomTagsMaxCount() {
        return customTagsMaxCount;
    }

    public int getCustomTagsAvailableCount() {
        return customTagsAvailableCount;
    }

    public void setCustomTagsAvailableCount(int customTagsAvailableCount) {
        this.customTagsAvailableCount = customTagsAvailableCount;
    }

    public List<TagInfos> getAvailableTags() {
        return availableTags;
    }
}
