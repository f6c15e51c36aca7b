/*
 * A WvActivity subclass titled 客需盤點, with sorting enabled and the title bar kept visible.
 */
package com.zennotia.mobile.activity;

/**
 * 客需盤點
 */
public class UserNeedsActivity extends WvActivity {

  @Override
  public String getTitleText() {
    return "客需盤點";
  }

  @Override
  public boolean isSortable() {
    return true;
  }

  @Override
  public boolean isTitleHidden() {
      return false;
  }
}//end class
