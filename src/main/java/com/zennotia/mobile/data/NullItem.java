package com.zennotia.mobile.data;

/**
 * Stands in a result list for "no listing" (the row that says nothing was found).
 */
public class NullItem extends Item {
}
