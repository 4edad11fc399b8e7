package com.fenvora.activities;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

/**
 * Fills the bound view fields of MyFriendsActivity from source, and nulls them again in unbind().
 * ButterKnife.bind finds this class by name and calls the (target, View) constructor.
 */
public final class MyFriendsActivity_ViewBinding implements Unbinder {
  private MyFriendsActivity target;

  public MyFriendsActivity_ViewBinding(MyFriendsActivity target, View source) {
    this.target = target;

    target.pendingRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_my_friends_pending_recyclerview, "field 'pendingRecyclerView'", RecyclerView.class);
    target.friendsRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_my_friends_friends_recyclerview, "field 'friendsRecyclerView'", RecyclerView.class);
    target.pendingRequestLayout = Utils.findRequiredViewAsType(source, R.id.activity_my_friends_pending_requests, "field 'pendingRequestLayout'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_my_friends_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    MyFriendsActivity target = this.target;
    // A second unbind() throws; the binding cannot be reused after clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pendingRecyclerView = null;
    target.friendsRecyclerView = null;
    target.pendingRequestLayout = null;
    target.toolbar = null;
  }
}
