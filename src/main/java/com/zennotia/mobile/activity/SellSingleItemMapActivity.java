package com.zennotia.mobile.activity;

/**
 * The single-listing map screen, named by BaseActivity's styling; no screen of this app opens it.
 */
public abstract class SellSingleItemMapActivity extends BaseActivity2 {
}
