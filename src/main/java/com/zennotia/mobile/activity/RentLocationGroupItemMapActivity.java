package com.zennotia.mobile.activity;

/**
 * The rent listings found around the current location on a map (the nearby search of the rent
 * screens, BaseActivity3): the sale screen's map, which takes the rent keys from the intent's
 * objind "R".
 */
public class RentLocationGroupItemMapActivity extends SellLocationGroupItemMapActivity {
}
