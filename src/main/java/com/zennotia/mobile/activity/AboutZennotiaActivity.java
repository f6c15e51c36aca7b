/*
 * Shows a static about page. onCreate sets the layout, a toolbar titled from a string resource and
 * a version line. onDestroy clears the toolbar's context before the superclass teardown.
 */
package com.zennotia.mobile.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.ToolbarHelper;

public class AboutZennotiaActivity extends BaseActivity {
	
	public ToolbarHelper titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutrakuya);
		
		titleBar = new ToolbarHelper(this).setTitle(getString(R.string.aboutrakuya));
		
		TextView pageVersion = findViewById(R.id.page_version);
		// The version text comes from getAppVersionName().
		pageVersion.setText(String.format("版本 v%s", getAppVersionName()));
	}

	@Override
	public void onDestroy() {
		// titleBar is assigned in onCreate, so this relies on onCreate having run.
		titleBar.clearContext();
		super.onDestroy();
	}
	
}
