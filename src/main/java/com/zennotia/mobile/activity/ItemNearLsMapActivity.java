package com.zennotia.mobile.activity;

/**
 * The nearby-listings map screen, named by BaseActivity's styling; no screen of this app opens it.
 */
public abstract class ItemNearLsMapActivity extends BaseActivity2 {
}
