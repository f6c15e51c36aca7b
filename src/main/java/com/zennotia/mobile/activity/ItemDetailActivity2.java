package com.zennotia.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public abstract class ItemDetailActivity2 extends BaseActivity {
    public TreeMap<String, Object> data;
    public String objType;
    public String itemId;
    public Context context;

    public boolean hasItemId() {
        return !StringUtils.isEmpty(itemId);
    }

    public boolean isSell() {
        return "S".equals(objType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 4:
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = new TreeMap<String, Object>();
        Object obj = getIntent().getSerializableExtra("dat");
        if (obj != null) {
            data.putAll(obj instanceof HashMap ? (HashMap<String, Object>) obj : (TreeMap<String, Object>) obj);
        }

        context = getContext();
        if (data.size() > 0) {
            objType = (String) data.get("objind");
            itemId = (String) data.get("hid");
        } else {
            objType = getIntent().getStringExtra("objind");
            itemId = getIntent().getStringExtra("hid");
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }
}
