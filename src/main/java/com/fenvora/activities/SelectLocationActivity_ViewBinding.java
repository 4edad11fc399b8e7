package com.fenvora.activities;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

/**
 * Fills the bound view fields of SelectLocationActivity from source, and nulls them again in unbind().
 * ButterKnife.bind finds this class by name and calls the (target, View) constructor.
 */
public final class SelectLocationActivity_ViewBinding implements Unbinder {
  private SelectLocationActivity target;

  public SelectLocationActivity_ViewBinding(SelectLocationActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_select_location_custom_toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerViewPlaces = Utils.findRequiredViewAsType(source, R.id.activity_select_region_recyclerview_regions, "field 'recyclerViewPlaces'", RecyclerView.class);
    target.searchLocationButton = Utils.findRequiredViewAsType(source, R.id.activity_select_region_button_based_on_location, "field 'searchLocationButton'", Button.class);
  }

  @Override
  public void unbind() {
    SelectLocationActivity target = this.target;
    // A second unbind() throws; the binding cannot be reused after clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerViewPlaces = null;
    target.searchLocationButton = null;
  }
}
