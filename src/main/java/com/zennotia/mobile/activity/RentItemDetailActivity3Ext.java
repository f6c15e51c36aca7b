package com.zennotia.mobile.activity;

/**
 * A recommended rent listing opened from another listing: titled as a recommendation and shown
 * without its own nearby list.
 */
public class RentItemDetailActivity3Ext extends RentItemDetailActivity3 {
}
