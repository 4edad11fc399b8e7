/*
 * Shows a list of friend ids in a RecyclerView, one row per id, and turns each row's profile click
 * and remove click into calls on one optional FriendsClickListener. Each holder gets the same
 * lookup function and calls it with its row's id to get the User it displays; the adapter itself
 * never resolves users. On bind the adapter hands the holder two Kotlin function objects bound to
 * this adapter. They route through the static dispatch methods to the private notify methods, and
 * from there to whatever listener is set when the click happens.
 */
package com.fenvora.recyclerviews.friends;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.R;
import com.fenvora.model.User;

import io.reactivex.Single;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class FriendsAdapter extends RecyclerView.Adapter<FriendsRecyclerViewHolder> {

    /**
     * The caller's list, used as given: its size and order define the rows, so a later change to
     * it shows only once the adapter is told through RecyclerView's notify calls.
     */
    private final List<String> friends;
    /**
     * Maps a friend id to a Single that emits that friend's User; onCreateViewHolder passes it
     * unchanged to every holder.
     */
    private final Function1<String, Single<User>> fetchUser;

    /**
     * May stay null, and clicks then do nothing; because it is read at click time, a listener set
     * after rows are bound still receives their clicks.
     */
    private FriendsClickListener listener;

    public FriendsAdapter(List<String> friendsList,
                   Function1<? super String, ? extends Single<User>> getUser) {
        friends = friendsList;
        fetchUser = (Function1<String, Single<User>>) getUser;
    }

    private void notifyOpenProfile(User user) {
        // Read once into a local so the null check and the call see the same listener.
        FriendsClickListener listener = this.listener;
        if (listener != null) {
            listener.openProfile(user);
        }
    }

    private void notifyRemoveUser(User user) {
        FriendsClickListener listener = this.listener;
        if (listener != null) {
            listener.removeUser(user);
        }
    }

    @Override
    public void onBindViewHolder(FriendsRecyclerViewHolder holder, int position) {
        final String friend = this.friends.get(position);
        // Bound references to this adapter's callbacks, handed to the view holder
        final class OpenProfileReference extends FunctionReference implements Function1 {
            OpenProfileReference(FriendsAdapter adapter) {
                // Arity 1, with this adapter as the bound receiver that openProfile later casts
                // back.
                super(1, adapter);
            }

            public final void openProfile(User user) {
                FriendsAdapter.dispatchOpenProfile((FriendsAdapter) this.receiver, user);
            }

            @Override
            public Object invoke(Object o) {
                // The holder passes the looked-up User; any other argument would fail the cast,
                // and Unit is returned to satisfy the Kotlin function type.
                openProfile((User) o);
                return Unit.INSTANCE;
            }

            @Override
            public final String getName() {
                return "openProfilePage";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(FriendsAdapter.class);
            }

            @Override
            public final String getSignature() {
                return "openProfilePage(Lcom/fenvora/dataclasses/User;)V";
            }
        }

        final class RemoveUserReference extends FunctionReference implements Function1 {
            RemoveUserReference(FriendsAdapter adapter) {
                super(1, adapter);
            }

            public final void removeUser(User user) {
                FriendsAdapter.dispatchRemoveUser((FriendsAdapter) this.receiver, user);
            }

            @Override
            public Object invoke(Object o) {
                removeUser((User) o);
                return Unit.INSTANCE;
            }

            @Override
            public final String getName() {
                return "removeUser";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(FriendsAdapter.class);
            }

            @Override
            public final String getSignature() {
                return "removeUser(Lcom/fenvora/dataclasses/User;)V";
            }
        }

        // New reference objects are made on each bind and hold only the adapter; the User comes
        // from the holder once its lookup succeeds.
        holder.bind(friend, new OpenProfileReference(this), new RemoveUserReference(this));
    }

    /**
     * Entry point for OpenProfileReference into the private notifyOpenProfile, so the user reaches
     * the listener only if one is set.
     */
    public static final void dispatchOpenProfile(FriendsAdapter adapter, User user) {
        adapter.notifyOpenProfile(user);
    }

    /**
     * Entry point for RemoveUserReference; it does not change the friends list or notify the
     * adapter, which is left to the listener.
     */
    public static final void dispatchRemoveUser(FriendsAdapter adapter, User user) {
        adapter.notifyRemoveUser(user);
    }

    public final void setListener(FriendsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.friends.size();
    }

    @Override
    public FriendsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_friend_item, parent, false);
        // The parent is passed for layout parameters but the row is not attached, since
        // RecyclerView attaches it itself.
        return new FriendsRecyclerViewHolder(view, fetchUser);
    }

    public interface FriendsClickListener {
        void openProfile(User user);

        void removeUser(User user);
    }
}
