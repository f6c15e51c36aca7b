package com.zennotia.mobile.activity;

/**
 * The rent search results: the list screen in rent mode, whose map button opens the rent map.
 */
public class RentItemListActivity extends SellItemListActivity {
}
