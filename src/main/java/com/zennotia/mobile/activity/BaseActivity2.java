package com.zennotia.mobile.activity;

public abstract class BaseActivity2 extends BaseActivity {

    @Override
    public BaseActivity2 getActivity() {
        return this;
    }
}
