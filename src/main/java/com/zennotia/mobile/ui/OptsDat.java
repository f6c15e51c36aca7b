/*
 * Serializable bean holding a map from integer keys to integer lists, a list of long ids, a
 * content string and a subject. Its plain getters and setters read and write the fields directly.
 */
package com.zennotia.mobile.ui;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

@Deprecated
public class OptsDat implements Serializable {
    Map<Integer, List<Integer>> cond;
    List<Long> id;
    String content;
    String subject;

    public Map<Integer, List<Integer>> getCond() {
        return cond;
    }

    public String getContent() {
        return content;
    }

    public List<Long> getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public void setCond(Map<Integer, List<Integer>> cond) {
        this.cond = cond;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(List<Long> id) {
        this.id = id;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String toString() {
        // Builds the text by reflection over all fields, so new fields appear without changes
        // here.
        return new ReflectionToStringBuilder(this).toString();
    }
}
