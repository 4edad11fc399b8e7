/*
 * Binds the twelve views of the user profile fragment. The constructor looks up each view by id in
 * the fragment's view and assigns it to a fragment field. unbind drops the fragment reference and
 * then nulls all twelve fields. The fields are friend actions (accept and reject buttons with
 * their layout, plus add, remove and cancel-request images), the user's photo, name, location, two
 * event counts and a back image. A recreated fragment view needs a new binding, and this binding
 * refuses a second unbind.
 */
package com.fenvora.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

/**
 * Fills the bound view fields of FoodyUserFragment from source, and nulls them again in unbind().
 * ButterKnife.bind finds this class by name and calls the (target, View) constructor.
 */
public final class FoodyUserFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being filled; it becomes null after unbind.
   */
  private FoodyUserFragment target;

  public FoodyUserFragment_ViewBinding(FoodyUserFragment target, View source) {
    this.target = target;

    // Lookups run in this order and throw on the first id that is missing from source or has
    // another view class, so later fields stay unassigned.
    target.buttonRejectFriend = Utils.findRequiredViewAsType(source, R.id.fragment_foody_user_button_reject_friend, "field 'buttonRejectFriend'", Button.class);
    target.buttonAcceptFriend = Utils.findRequiredViewAsType(source, R.id.fragment_foody_user_button_accept_friend, "field 'buttonAcceptFriend'", Button.class);
    target.layoutAcceptRejectFriend = Utils.findRequiredViewAsType(source, R.id.fragment_foody_user_layout_accept_reject_friend, "field 'layoutAcceptRejectFriend'", LinearLayout.class);
    target.imageUnfriend = Utils.findRequiredViewAsType(source, R.id.fragment_foody_user_imageview_remove_friend, "field 'imageUnfriend'", ImageView.class);
    target.imageAddFriend = Utils.findRequiredViewAsType(source, R.id.fragment_foody_user_imageview_add_friend, "field 'imageAddFriend'", ImageView.class);
    target.imageCancelRequest = Utils.findRequiredViewAsType(source, R.id.fragment_foody_user_imageview_cancel_request, "field 'imageCancelRequest'", ImageView.class);
    target.imageViewUser = Utils.findRequiredViewAsType(source, R.id.fragment_foody_user_user_image, "field 'imageViewUser'", ImageView.class);
    // The field names differ from the id names here; the layout has to provide the ids as written.
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.fragment_foody_user_name_plus_age, "field 'textViewName'", TextView.class);
    target.textViewLocation = Utils.findRequiredViewAsType(source, R.id.fragment_foody_user_city_plus_country, "field 'textViewLocation'", TextView.class);
    target.textViewOrganizedCount = Utils.findRequiredViewAsType(source, R.id.fragment_foody_user_textview_organized_event_count, "field 'textViewOrganizedCount'", TextView.class);
    target.textViewJoinedCount = Utils.findRequiredViewAsType(source, R.id.fragment_foody_user_textview_joined_event_count, "field 'textViewJoinedCount'", TextView.class);
    target.imageViewBack = Utils.findRequiredViewAsType(source, R.id.fragment_foody_user_imageview_back, "field 'imageViewBack'", ImageView.class);
  }

  @Override
  public void unbind() {
    FoodyUserFragment target = this.target;
    // A second unbind() throws; the binding cannot be reused after clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once the reference is cleared, this binding no longer keeps the fragment reachable.
    this.target = null;

    // After these assignments the fragment no longer holds the views it was bound to.
    target.buttonRejectFriend = null;
    target.buttonAcceptFriend = null;
    target.layoutAcceptRejectFriend = null;
    target.imageUnfriend = null;
    target.imageAddFriend = null;
    target.imageCancelRequest = null;
    target.imageViewUser = null;
    target.textViewName = null;
    target.textViewLocation = null;
    target.textViewOrganizedCount = null;
    target.textViewJoinedCount = null;
    target.imageViewBack = null;
  }
}
