/*
 * Connects LandingFragment to its inflated layout: the constructor resolves fourteen views by id
 * under the given root and stores each one in a field of the fragment, and unbind() resets those
 * same fields. The constructor must run before the fragment reads any of them, and unbind() should
 * be called only once after that. The target field is the only state carried between the two
 * calls.
 */
package com.fenvora.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

/**
 * Fills the bound view fields of LandingFragment from source, and nulls them again in unbind().
 * ButterKnife.bind finds this class by name and calls the (target, View) constructor.
 */
public final class LandingFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind(). After that it is null, which marks the
   * binding as already released.
   */
  private LandingFragment target;

  public LandingFragment_ViewBinding(LandingFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception quoting the given field name if source has no view with this
    // id or the view is not of the stated class, so all fourteen views must exist in the layout.
    target.recyclerViewMyEvents = Utils.findRequiredViewAsType(source, R.id.recyclerViewMyEvents, "field 'recyclerViewMyEvents'", RecyclerView.class);
    target.recyclerViewAllEvents = Utils.findRequiredViewAsType(source, R.id.recyclerViewAllEvents, "field 'recyclerViewAllEvents'", RecyclerView.class);
    target.recyclerViewCategories = Utils.findRequiredViewAsType(source, R.id.recyclerViewCategories, "field 'recyclerViewCategories'", RecyclerView.class);
    target.imageViewNotification = Utils.findRequiredViewAsType(source, R.id.imageViewNotification, "field 'imageViewNotification'", ImageView.class);
    target.imageViewBanner = Utils.findRequiredViewAsType(source, R.id.imageViewBanner, "field 'imageViewBanner'", ImageView.class);
    target.linearLayoutShowMyEvents = Utils.findRequiredViewAsType(source, R.id.linearLayoutShowMyEvents, "field 'linearLayoutShowMyEvents'", LinearLayout.class);
    target.linearLayoutShowAllEvents = Utils.findRequiredViewAsType(source, R.id.linearLayoutShowAllEvents, "field 'linearLayoutShowAllEvents'", LinearLayout.class);
    target.linearLayoutAllEvents = Utils.findRequiredViewAsType(source, R.id.linearLayoutAllEvents, "field 'linearLayoutAllEvents'", LinearLayout.class);
    target.linearLayoutMyEvents = Utils.findRequiredViewAsType(source, R.id.linearLayoutMyEvents, "field 'linearLayoutMyEvents'", LinearLayout.class);
    target.linearLayoutCityContainer = Utils.findRequiredViewAsType(source, R.id.linearLayoutCityContainer, "field 'linearLayoutCityContainer'", LinearLayout.class);
    target.textViewUserCity = Utils.findRequiredViewAsType(source, R.id.textViewUserCity, "field 'textViewUserCity'", TextView.class);
    target.textViewBannerTitle = Utils.findRequiredViewAsType(source, R.id.textViewBannerTitle, "field 'textViewBannerTitle'", TextView.class);
    target.textViewBannerBody = Utils.findRequiredViewAsType(source, R.id.textViewBannerBody, "field 'textViewBannerBody'", TextView.class);
    target.textViewDiscoverRestaurants = Utils.findRequiredViewAsType(source, R.id.textViewDiscoverRestaurants, "field 'textViewDiscoverRestaurants'", TextView.class);
  }

  @Override
  public void unbind() {
    LandingFragment target = this.target;
    // A second unbind() throws; the binding cannot be reused after clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind() stop at the null check above
    // instead of touching the fragment again.
    this.target = null;

    // Each field the constructor filled is reset to null, so the fragment keeps no reference to
    // views of a layout that is gone. A new binding needs a line both here and in the constructor.
    target.recyclerViewMyEvents = null;
    target.recyclerViewAllEvents = null;
    target.recyclerViewCategories = null;
    target.imageViewNotification = null;
    target.imageViewBanner = null;
    target.linearLayoutShowMyEvents = null;
    target.linearLayoutShowAllEvents = null;
    target.linearLayoutAllEvents = null;
    target.linearLayoutMyEvents = null;
    target.linearLayoutCityContainer = null;
    target.textViewUserCity = null;
    target.textViewBannerTitle = null;
    target.textViewBannerBody = null;
    target.textViewDiscoverRestaurants = null;
  }
}
