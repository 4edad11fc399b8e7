/*
 * Connects a PlacesRecyclerViewHolder to the views of one inflated row. The constructor looks up
 * six child views of source by id and stores each one, cast to its type, in a field of the holder.
 * unbind later nulls those same fields. One instance serves one holder, and unbind can succeed
 * only once.
 */
package com.fenvora.recyclerviews.places;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class PlacesRecyclerViewHolder_ViewBinding implements Unbinder {
  private PlacesRecyclerViewHolder target;

  public PlacesRecyclerViewHolder_ViewBinding(PlacesRecyclerViewHolder target, View source) {
    this.target = target;

    // The quoted field name is passed along so that a failed lookup can name the field it was
    // meant for.
    target.imagePlaceImageView = Utils.findRequiredViewAsType(source, R.id.item_places_recyclerview_photo, "field 'imagePlaceImageView'", RoundedImageView.class);
    target.textViewPlaceName = Utils.findRequiredViewAsType(source, R.id.item_places_recyclerview_name, "field 'textViewPlaceName'", TextView.class);
    target.textViewDistanceToUser = Utils.findRequiredViewAsType(source, R.id.item_places_recyclerview_distance, "field 'textViewDistanceToUser'", TextView.class);
    target.textViewRating = Utils.findRequiredViewAsType(source, R.id.item_places_recyclerview_rating, "field 'textViewRating'", TextView.class);
    target.textViewCategory = Utils.findRequiredViewAsType(source, R.id.item_places_recyclerview_category, "field 'textViewCategory'", TextView.class);
    target.imageViewDistanceMarker = Utils.findRequiredViewAsType(source, R.id.item_places_recyclerview_imageview_distance_marker, "field 'imageViewDistanceMarker'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlacesRecyclerViewHolder target = this.target;
    // Because target is set to null just after this check, a second unbind reaches the check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imagePlaceImageView = null;
    target.textViewPlaceName = null;
    target.textViewDistanceToUser = null;
    target.textViewRating = null;
    target.textViewCategory = null;
    target.imageViewDistanceMarker = null;
  }
}
