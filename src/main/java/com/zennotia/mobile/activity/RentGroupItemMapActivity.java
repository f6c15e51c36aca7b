package com.zennotia.mobile.activity;

/**
 * The rent listings of a result list on a map (the lists' map button): the sale screen's map, which
 * takes the rent task from the intent's objind "R".
 */
public class RentGroupItemMapActivity extends GroupItemMapActivity {
}
