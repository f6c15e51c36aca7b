/*
 * A click listener whose onClick does nothing, so every click it receives is ignored.
 */
package com.zennotia.mobile.activity;

import android.view.View;

public class ClickHandler implements View.OnClickListener {

    @Override
    public void onClick(View view) {
    }
}
