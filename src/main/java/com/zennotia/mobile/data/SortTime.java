package com.zennotia.mobile.data;

/**
 * The sortTime part of the item detail reply; the code reads nothing of it.
 */
public class SortTime {
}
