package com.fenvora.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

/**
 * Fills the bound view fields of SelectRegionActivity from source, and nulls them again in unbind().
 * ButterKnife.bind finds this class by name and calls the (target, View) constructor.
 */
public final class SelectRegionActivity_ViewBinding implements Unbinder {
  private SelectRegionActivity target;

  public SelectRegionActivity_ViewBinding(SelectRegionActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_select_region_toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerViewRegions = Utils.findRequiredViewAsType(source, R.id.activity_select_region_recyclerview, "field 'recyclerViewRegions'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectRegionActivity target = this.target;
    // A second unbind() throws; the binding cannot be reused after clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerViewRegions = null;
  }
}
