/*
 * Binds one location row. The constructor looks up ten views by id in the row view and assigns
 * them to the holder: text views for name, rating, category, address and distance, a photo, two
 * layouts and two buttons. unbind drops the holder reference first, then nulls the same ten
 * fields. Either every field is set when the constructor returns, or construction throws and the
 * row is not bound. Each binding can be unbound only once.
 */
package com.fenvora;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

/**
 * Fills the bound view fields of SelectLocationAdapter.LocationsHolder from source, and nulls them again in unbind().
 * ButterKnife.bind finds this class by name and calls the (target, View) constructor.
 */
public final class SelectLocationAdapter$LocationsHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by the first unbind; the null check in unbind depends on it.
   */
  private SelectLocationAdapter.LocationsHolder target;

  public SelectLocationAdapter$LocationsHolder_ViewBinding(SelectLocationAdapter.LocationsHolder target, View source) {
    this.target = target;

    // Lookups run in this order and throw on the first id that is missing from source or has a
    // different view class, so fields after that one stay unassigned.
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.layout_item_select_location_textview_name, "field 'textViewName'", TextView.class);
    target.textViewRating = Utils.findRequiredViewAsType(source, R.id.layout_item_select_location_textview_rating, "field 'textViewRating'", TextView.class);
    target.textViewCategory = Utils.findRequiredViewAsType(source, R.id.layout_item_select_location_textview_category, "field 'textViewCategory'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.layout_item_select_location_container, "field 'container'", LinearLayout.class);
    target.imageViewPhoto = Utils.findRequiredViewAsType(source, R.id.layout_item_select_location_imageview_photo, "field 'imageViewPhoto'", ImageView.class);
    target.textViewAddress = Utils.findRequiredViewAsType(source, R.id.layout_item_select_location_textview_address, "field 'textViewAddress'", TextView.class);
    target.linearLayoutInfo = Utils.findRequiredViewAsType(source, R.id.layout_item_select_location_linearlayout_info_container, "field 'linearLayoutInfo'", LinearLayout.class);
    target.buttonMoreInfo = Utils.findRequiredViewAsType(source, R.id.layout_item_select_location_button_more_information, "field 'buttonMoreInfo'", Button.class);
    // The field and id names differ here: buttonSelectPlace is bound to the id ending in
    // button_select_event, and the layout has to keep that id.
    target.buttonSelectPlace = Utils.findRequiredViewAsType(source, R.id.layout_item_select_location_button_select_event, "field 'buttonSelectPlace'", Button.class);
    target.distanceTextView = Utils.findRequiredViewAsType(source, R.id.layout_item_select_location_textview_distance, "field 'distanceTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SelectLocationAdapter.LocationsHolder target = this.target;
    // A second unbind() throws; the binding cannot be reused after clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the holder no longer refers to the row's views.
    target.textViewName = null;
    target.textViewRating = null;
    target.textViewCategory = null;
    target.container = null;
    target.imageViewPhoto = null;
    target.textViewAddress = null;
    target.linearLayoutInfo = null;
    target.buttonMoreInfo = null;
    target.buttonSelectPlace = null;
    target.distanceTextView = null;
  }
}
