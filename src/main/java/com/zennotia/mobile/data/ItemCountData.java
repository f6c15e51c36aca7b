package com.zennotia.mobile.data;

/**
 * One entry of the totals of a count search (ItemTotalCountData); the code reads nothing of it.
 */
public class ItemCountData {
}
