/*
 * Data-binding mapper for a module that binds none of its own layouts. Its layout table and tag
 * map start empty and nothing in the class fills them, so every lookup ends in the null or zero
 * result. The framework gets the mappers that supply real bindings through collectDependencies.
 */
package com.zennotia.acmn;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Holds a positive value for each bound layout id. SparseIntArray.get returns 0 for a missing
   * key, so with this empty array the "> 0" tests below are never true.
   */
  public static final SparseIntArray layoutIds;
  public static class LayoutIdMap {
    /**
     * Tag-to-layout-id table read by getLayoutId; it is created with capacity 0 and never written
     * here.
     */
    public static final HashMap<String, Integer> idMap = new HashMap(0);
  }
  static {
    layoutIds = new SparseIntArray(0);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Both dependency mappers are newly constructed on each call and returned in this order.
    ArrayList mappers = new ArrayList(2);
    mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    mappers.add(new gun0912.tedimagepicker.DataBinderMapperImpl());
    return mappers;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A bound layout's root view must carry a tag, but the check only fires for ids registered in
    // layoutIds.
    if (layoutIds.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    // Null means this mapper has no binding for the layout.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Same rule as the single-view overload, checked on the first root; a null or empty array
    // skips the check.
    if (views != null && views.length != 0 && layoutIds.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer id = LayoutIdMap.idMap.get(tag);
    // Unknown tags map to 0, the same value returned for a null tag.
    return id != null ? id : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No layout of this module is bound, so it knows no BR ids.
    return null;
  }
}
