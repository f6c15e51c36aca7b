package com.zennotia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.ToolbarHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * Posting from the left menu: a sale listing may be copied from its page elsewhere (the address
 * typed in mQuickPostUrl, item.publish.crawl.item), which opens the wizard (Post2Activity) with the
 * copied listing and its crawlDate; "post by self" opens the empty wizard. Either replaces this
 * screen. An address that is not a web page, or that the server cannot copy, shows mQuickPostErrMsg.
 */
public class Post2QuickActivity extends BaseActivity {

    TextInputEditText mQuickPostUrl;
    Button mQuickPostBtn;
    View mPostBySelf;
    View mQuickPostErrMsg;
    View mQuickPostBlock;

    public String objind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        objind = getIntent().getStringExtra("objind");
        setContentView(R.layout.activity_post2_quick);
        ButterKnife.bind(this);
        new ToolbarHelper(this).setTitle(getString("S".equals(objind) ? R.string.P201 : R.string.fnc_rental_title));

        // only sale listings are copied from elsewhere
        mQuickPostBlock.setVisibility("S".equals(objind) ? View.VISIBLE : View.GONE);
        mQuickPostErrMsg.setVisibility(View.GONE);
        mQuickPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyListing(String.valueOf(mQuickPostUrl.getText()).trim());
            }
        });
        mPostBySelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWizard(null);
            }
        });
    }

    public void copyListing(String url) {
        mQuickPostErrMsg.setVisibility(View.GONE);
        if (!Post2Activity2.isRemoteUrl(url)) {
            mQuickPostErrMsg.setVisibility(View.VISIBLE);
            return;
        }
        showDefaultLoadingDialog();
        Map<String, Object> params = new TreeMap<>();
        params.put("url", url);
        params.put("objind", objind);
        new RequestTask(new RequestTask.ContextCallback(this) {
            @Override
            public void onRequestFailed(ApiResult result) {
                dismissLoadingDialog();
                mQuickPostErrMsg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                dismissLoadingDialog();
                Map<String, Object> dat = new Gson().fromJson(result.getJsonData(),
                        new TypeToken<TreeMap<String, Object>>() {
                        }.getType());
                openWizard((TreeMap<String, Object>) dat);
            }
        }, "item.publish.crawl.item", params).execute();
    }

    public void openWizard(TreeMap<String, Object> copied) {
        Intent intent = new Intent(this, Post2Activity.class);
        intent.putExtra("objind", objind);
        if (copied != null) {
            intent.putExtra("dat", copied);
        }
        startActivity(intent);
        finish();
    }
}
