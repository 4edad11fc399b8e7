/*
 * Copies six views out of a VoucherFragment's inflated layout into its fields, and clears them
 * again. The constructor looks up each view by id in source and checks its type through
 * Utils.findRequiredViewAsType. A missing or mistyped view therefore fails at bind time, with the
 * quoted field name in the message, instead of at first use. unbind() first drops its own
 * reference to the fragment and then nulls the same six fields, so the fragment holds no views
 * once its layout is gone.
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
 * Fills the bound view fields of VoucherFragment from source, and nulls them again in unbind().
 * ButterKnife.bind finds this class by name and calls the (target, View) constructor.
 */
public final class VoucherFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled in unbind(); a null here is what marks the binding as
   * already cleared.
   */
  private VoucherFragment target;

  public VoucherFragment_ViewBinding(VoucherFragment target, View source) {
    this.target = target;

    target.linearLayoutContainer = Utils.findRequiredViewAsType(source, R.id.fragment_voucher_linearlayout_search_place, "field 'linearLayoutContainer'", LinearLayout.class);
    target.placesRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_voucher_recyclerview_place_container, "field 'placesRecyclerView'", RecyclerView.class);
    target.textViewRegion = Utils.findRequiredViewAsType(source, R.id.fragment_voucher_textview_user_city, "field 'textViewRegion'", TextView.class);
    target.textViewCategory = Utils.findRequiredViewAsType(source, R.id.fragment_voucher_textview_category, "field 'textViewCategory'", TextView.class);
    target.imageViewBack = Utils.findRequiredViewAsType(source, R.id.fragment_vouchers_imageview_back_button, "field 'imageViewBack'", ImageView.class);
    target.linearLayoutNoData = Utils.findRequiredViewAsType(source, R.id.fragment_vouchers_linearlayout_nodata, "field 'linearLayoutNoData'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VoucherFragment target = this.target;
    // A second unbind() throws; the binding cannot be reused after clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearLayoutContainer = null;
    target.placesRecyclerView = null;
    target.textViewRegion = null;
    target.textViewCategory = null;
    target.imageViewBack = null;
    target.linearLayoutNoData = null;
  }
}
