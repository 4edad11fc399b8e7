/*
 * Sets and clears the four view fields of a PendingRequestsRecyclerViewHolder by their layout ids.
 * The constructor fails at once when a view is missing or of another type, and unbind nulls every
 * field and may run only once.
 */
package com.fenvora.recyclerviews.friends;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class PendingRequestsRecyclerViewHolder_ViewBinding implements Unbinder {

    private PendingRequestsRecyclerViewHolder holder;

    public PendingRequestsRecyclerViewHolder_ViewBinding(
            PendingRequestsRecyclerViewHolder holder, View view) {
        this.holder = holder;

        // findRequiredViewAsType throws, naming the field, when the id is absent from the row
        // layout or the view is not of the given class.
        holder.image = Utils.findRequiredViewAsType(view, R.id.layout_friend_pending_requests_item_photo, "field 'image'", CircleImageView.class);
        holder.name = Utils.findRequiredViewAsType(view, R.id.layout_friend_pending_requests_item_name, "field 'name'", TextView.class);
        holder.buttonAccept = Utils.findRequiredViewAsType(view, R.id.layout_friend_pending_requests_item_accept_button, "field 'buttonAccept'", Button.class);
        holder.buttonReject = Utils.findRequiredViewAsType(view, R.id.layout_friend_pending_requests_item_reject_button, "field 'buttonReject'", Button.class);
    }

    @Override
    public void unbind() {
        PendingRequestsRecyclerViewHolder holder = this.holder;
        if (holder == null) {
            // A second unbind ends here, because the first one cleared holder.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The binding drops its holder before clearing the views, so later calls fail at the check
        // above.
        this.holder = null;
        holder.image = null;
        holder.name = null;
        holder.buttonAccept = null;
        holder.buttonReject = null;
    }
}
