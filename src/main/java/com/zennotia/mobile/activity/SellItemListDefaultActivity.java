/*
 * A subclass of SellItemListActivity3 that adds nothing and inherits all its behavior.
 */
package com.zennotia.mobile.activity;

public class SellItemListDefaultActivity extends SellItemListActivity3 {
}
