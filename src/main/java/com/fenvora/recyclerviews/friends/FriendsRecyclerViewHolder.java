/*
 * Displays one friend row. Given a friend id, bind clears the row, asks the lookup function for
 * the User, and on success fills in the photo, the full name and both click handlers. The
 * subscription field links successive bind calls, so a recycled holder cancels the lookup started
 * for its previous position before it starts a new one. Errors go to FriendsErrorConsumer, so a
 * failed lookup leaves the row cleared. ButterKnife fills the three view fields in the constructor
 * through FriendsRecyclerViewHolder_ViewBinding.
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

public final class FriendsRecyclerViewHolder extends RecyclerView.ViewHolder {

    private final Function1<String, Single<User>> fetchUser;

    /**
     * The lookup of the latest bind, null until the first bind; within this class it is disposed
     * only when the next bind starts.
     */
    private Disposable subscription;

    @BindView(R.id.layout_friend_item_photo)
    public CircleImageView image;

    @BindView(R.id.layout_friend_item_name)
    public TextView name;

    @BindView(R.id.layout_friend_item_remove_button)
    public Button buttonRemove;

    public FriendsRecyclerViewHolder(View view, Function1<? super String, ? extends Single<User>> getUser) {
        super(view);
        fetchUser = (Function1<String, Single<User>>) getUser;
        // ButterKnife finds the generated binding class for this holder, which sets image, name
        // and buttonRemove; they are null before this call.
        ButterKnife.bind(this, view);
    }

    public final TextView getName() {
        return name;
    }

    public final void loadImage(User user) {
        RequestCreator requestCreator;
        // Users without an image get the bundled no_image drawable; both branches crop the picture
        // to a circle and load it into image asynchronously.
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
            String friend,
            Function1<? super User, Unit> onClickUser,
            Function1<? super User, Unit> onRemoveUser
    ) {
        // Drop the lookup of a previously bound row before starting a new one
        Disposable subscription = this.subscription;
        if (subscription != null) {
            subscription.dispose();
        }
        // A recycled row shows nothing of its former friend, and its remove button acts on no
        // one, until this lookup answers; a lookup that fails leaves the row so.
        image.setImageDrawable(null);
        name.setText("");
        itemView.setOnClickListener(null);
        buttonRemove.setOnClickListener(null);

        // A new Single is subscribed on each bind; the thread that runs the success callback,
        // which touches views, is set by the Single that fetchUser returns.
        this.subscription = fetchUser
                .invoke(friend)
                .subscribe(new Consumer<User>() {
                    @Override
                    public final void accept(final User user) {
                        loadImage(user);
                        // First and last name joined by one space; a null part prints as "null".
                        name.setText(user.getFirstName() + " " + user.getLastName());
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                // The User passed on is the one this lookup returned, captured
                                // here rather than fetched again at click time.
                                onClickUser.invoke(user);
                            }
                        });
                        buttonRemove.setOnClickListener(view -> onRemoveUser.invoke(user));
                    }
                }, FriendsErrorConsumer.INSTANCE);
    }
}
