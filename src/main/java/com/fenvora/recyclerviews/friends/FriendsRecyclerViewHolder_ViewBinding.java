/*
 * Sets and clears the three view fields of a FriendsRecyclerViewHolder by their layout ids. The
 * constructor fails at once when a view is missing or of another type, and unbind nulls the fields
 * and may run only once.
 */
package com.fenvora.recyclerviews.friends;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FriendsRecyclerViewHolder_ViewBinding implements Unbinder {

    private FriendsRecyclerViewHolder holder;

    public FriendsRecyclerViewHolder_ViewBinding(
            FriendsRecyclerViewHolder holder,
            View view
    ) {
        this.holder = holder;
        // findRequiredViewAsType throws, naming the field, when the id is absent from the row
        // layout or the view is not of the given class.
        holder.image = Utils.findRequiredViewAsType(view, R.id.layout_friend_item_photo, "field 'image'", CircleImageView.class);
        holder.name = Utils.findRequiredViewAsType(view, R.id.layout_friend_item_name, "field 'name'", TextView.class);
        holder.buttonRemove = Utils.findRequiredViewAsType(view, R.id.layout_friend_item_remove_button, "field 'buttonRemove'", Button.class);
    }

    @Override
    public void unbind() {
        FriendsRecyclerViewHolder holder = this.holder;
        if (holder == null) {
            // A second unbind ends here, because the first one cleared holder.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;
        holder.image = null;
        holder.name = null;
        holder.buttonRemove = null;
    }
}
