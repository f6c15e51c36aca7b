package com.zennotia.mobile.activity;

/**
 * The page a recommendation push (message type 8) opens: the pushed link ("loc") under its title
 * ("tit"), shown by WvActivity as it shows any page.
 */
public class ItemRecActivity extends WvActivity {
}
