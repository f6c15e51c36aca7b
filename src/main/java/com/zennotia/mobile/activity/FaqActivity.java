/*
 * Help screen that reuses the web view activity and only supplies its title text.
 */
package com.zennotia.mobile.activity;

public class FaqActivity extends WvActivity {

	@Override
	public String getTitleText() {
		return "使用說明";
	}

}
