/*
 * Invisible screen that forwards a push. When the extras hold "funcK" equal to "adv_cus" or
 * "adv_cus_call" along with an "act" value, it opens that page through openPageWithFlag. It
 * finishes in every case, so it never stays on screen.
 */
package com.zennotia.mobile.activity;

import android.os.BaseBundle;
import android.os.Bundle;

public class ItemAdvPushActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setVisible(false);

        BaseBundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("funcK") && extras.containsKey("act")) {

            String funcKey = (String) extras.get("funcK");

            if ("adv_cus".equals(funcKey) || "adv_cus_call".equals(funcKey)) {

                String advId = (String) extras.get("act");

                openPageWithFlag(advId, null, true);
            }
        }

        finish();
    }
}
