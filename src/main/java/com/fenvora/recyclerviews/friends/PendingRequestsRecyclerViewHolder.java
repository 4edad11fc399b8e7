/*
 * Displays one pending friend request row. Given the requesting user's id, bind clears the row,
 * disposes the lookup left from an earlier bind, and subscribes to a new one. On success it shows
 * the photo and full name and wires the row click, the accept button and the reject button to the
 * three callbacks from the adapter. Errors go to PendingRequestsErrorConsumer, so a failed lookup
 * leaves the row blank with no handlers. ButterKnife fills the four view fields in the constructor
 * through PendingRequestsRecyclerViewHolder_ViewBinding.
 */
package com.fenvora.recyclerviews.friends;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvora.R;
import com.fenvora.model.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.Single;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PendingRequestsRecyclerViewHolder extends RecyclerView.ViewHolder {

    private final Function1<String, Single<User>> fetchUser;
    /**
     * The lookup of the latest bind, null before the first; the next bind disposes it, so a late
     * answer cannot fill a row that has moved on to another request.
     */
    private Disposable subscription;

    @BindView(R.id.layout_friend_pending_requests_item_photo)
    public CircleImageView image;

    @BindView(R.id.layout_friend_pending_requests_item_name)
    public TextView name;

    @BindView(R.id.layout_friend_pending_requests_item_accept_button)
    public Button buttonAccept;

    @BindView(R.id.layout_friend_pending_requests_item_reject_button)
    public Button buttonReject;

    public PendingRequestsRecyclerViewHolder(View view, Function1<? super String, ? extends Single<User>> getUser) {
        super(view);
        fetchUser = (Function1<String, Single<User>>) getUser;
        // ButterKnife finds the generated binding class for this holder, which sets image, name,
        // buttonAccept and buttonReject; they are null before this call.
        ButterKnife.bind(this, view);
    }

    public final Button getButtonAccept() {
        return buttonAccept;
    }

    public final void loadImage(User user) {
        RequestCreator requestCreator;
        // A user without an image gets the bundled no_image drawable; both branches crop the
        // picture to a circle, and Picasso loads it into image asynchronously.
        if (user.getImage() == null) {
            requestCreator = Picasso.get().load(R.drawable.no_image);
            requestCreator.transform(new jp.wasabeef.picasso.transformations.CropCircleTransformation());
            requestCreator.into(image);
        } else {
            requestCreator = Picasso
                    .get()
                    .load(user.getImage());
            requestCreator.transform(new jp.wasabeef.picasso.transformations.CropCircleTransformation());
            requestCreator.into(image);
        }
    }

    public final void bind(
            String requestFrom,
            Function1<? super User, Unit> onClickUser,
            Function1<? super User, Unit> onAccept,
            Function1<? super User, Unit> onReject
    ) {
        // Drop the lookup of a previously bound row before starting a new one
        Disposable subscription = this.subscription;
        if (subscription != null) {
            subscription.dispose();
        }
        // A recycled row shows nothing of its former user, and its buttons act on no one, until
        // this lookup answers; a lookup that fails leaves the row so.
        image.setImageDrawable(null);
        name.setText("");
        itemView.setOnClickListener(null);
        buttonAccept.setOnClickListener(null);
        buttonReject.setOnClickListener(null);

        // A new Single is subscribed on each bind; the thread that runs the success callback,
        // which touches views, is set by the Single that fetchUser returns.
        this.subscription = fetchUser
                .invoke(requestFrom)
                .subscribe(new Consumer<User>() {
                    @Override
                    public final void accept(final User user) {
                        loadImage(user);
                        // First and last name joined by one space; a null part prints as "null".
                        name.setText(user.getFirstName() + " " + user.getLastName());
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                // The clicked User is the one captured from this lookup, not
                                // fetched again at click time.
                                onClickUser.invoke(user);
                            }
                        });
                        // Accept and reject are each wired only after the lookup succeeds, so a
                        // button pressed before then does nothing.
                        getButtonAccept().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                onAccept.invoke(user);
                            }
                        });
                        getButtonReject().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                // The reject callback gets the same User object as accept and the
                                // row click.
                                onReject.invoke(user);
                            }
                        });
                    }
                }, PendingRequestsErrorConsumer.INSTANCE);
    }

    public final Button getButtonReject() {
        return buttonReject;
    }

    public final TextView getName() {
        return name;
    }
}
