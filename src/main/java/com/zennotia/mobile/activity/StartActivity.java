package com.zennotia.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zennotia.mobile.R;
import com.zennotia.mobile.mgr.FcmTokenManager;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.mgr.NotifyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher's loading screen. Once shown it registers the push token while the app state is
 * "initApp", sends the stored error logs, then opens the intro
 * on a first run, the screen a "redirect" extra names, or the main page (reused if it is open).
 * At a login's end (started over the app's screens, with the login's extras) it opens the main
 * page anew to reopen the site page that a "redirectUrl" param names, or else goes back to the
 * screen that asked for the login, which then has its result.
 */
public class StartActivity extends BaseActivity {

    public boolean tokenSent;

    /** Back to the start: with clearTask the screens above are closed first. */
    public static Intent createLoadingIntent(Context context, boolean clearTask) {
        Intent intent = new Intent(context, StartActivity.class);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted so that the screen is started (and its start reported) before it hands over.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    startNext();
                }
            }
        });
    }

    public void startNext() {
        FcmTokenManager fcmTokenManager = new FcmTokenManager(this);
        // the app's first start (and the first after a logout or a failed registration) registers the push
        // token (app.user.initial) first; the answer is dropped if this screen is closing, so it waits for it
        if (!tokenSent && "initApp".equals(fcmTokenManager.getAppState())) {
            tokenSent = true;
            fcmTokenManager.refreshToken((token, errMsg) -> startNext());
            return;
        }
        // the application context: the answer must not be dropped with this closing screen
        new NotifyManager(getApplicationContext()).uploadLogs();
        MemberManager memberManager = new MemberManager(this);
        Map<?, ?> login = (Map<?, ?>) getIntent().getSerializableExtra("params");
        Intent intent;
        if (fcmTokenManager.getIntroStep() == null) {
            // a first install: the intro's five slides, once (a login or logout keeps the step)
            fcmTokenManager.setIntroStep("0");
            intent = new Intent(this, IntroActivity.class).putExtra("step", "0");
        } else if ("updateItemList".equals(getIntent().getStringExtra("redirect"))) {
            intent = memberManager.hasMember()
                    ? new Intent(this, UpdateItemListActivity.class).putExtra("objind", getIntent().getStringExtra("objind"))
                    : MemLoginActivity.createIntent(this, "redirect", new HashMap<String, String>()).putExtras(getIntent());
        } else if (login != null && login.containsKey("redirectUrl")) {
            // without SINGLE_TOP the main page is created again, and its onCreate opens the page
            intent = new Intent(this, MainPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("redirectUrl", (String) login.get("redirectUrl"));
        } else if (!isTaskRoot()) {
            // over the app's screens: the one below, which asked for the login, has its result
            finishAndNotify(false);
            return;
        } else {
            intent = new Intent(this, MainPageActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(intent);
        finishAndNotify(false);
    }
}
