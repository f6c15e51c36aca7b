package com.zennotia.mobile.activity;

/**
 * A recommended sale listing opened from another listing: titled as a recommendation and shown
 * without its own nearby list.
 */
public class SellItemDetailActivity3Ext extends SellItemDetailActivity3 {
}
