/*
 * Lets rows of any favourite type be matched by an id plus a kind.
 */
package com.zennotia.mobile.data;

/**
 * What a favourite row holds: a listing, a project, a community, or a placeholder row. Rows are
 * told apart by itemId and itemObjind.
 */
public interface FavItemCompareBase {

    String itemId();

    String itemObjind();
}
