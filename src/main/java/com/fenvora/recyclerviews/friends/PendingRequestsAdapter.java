/*
 * Shows incoming friend requests in a RecyclerView, one row per requesting user's id, and forwards
 * row, accept and reject clicks to one optional PendingRequestsClickListener. Every holder gets
 * the same lookup function, which turns a row's id into the User it displays. On bind the adapter
 * hands the holder three Kotlin function objects bound to this adapter; each goes through a static
 * dispatch method to a private notify method, which calls the listener only if one is set when the
 * click happens. The adapter never edits the requests list itself, so an accepted or rejected
 * request stays shown until the caller changes the list and notifies.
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

public final class PendingRequestsAdapter extends RecyclerView.Adapter<PendingRequestsRecyclerViewHolder> {

    /**
     * The caller's list of requesting ids, used as given; its size and order define the rows.
     */
    private final List<String> requests;
    /**
     * Maps an id to a Single emitting that user; onCreateViewHolder passes it unchanged to every
     * holder.
     */
    private final Function1<String, Single<User>> fetchUser;

    /**
     * May stay null, and clicks then do nothing; it is read at click time, so it can be set after
     * rows are bound.
     */
    private PendingRequestsClickListener listener;

    public PendingRequestsAdapter(List<String> requestList, Function1<? super String, ? extends Single<User>> getUser) {
        requests = requestList;
        fetchUser = (Function1<String, Single<User>>) getUser;
    }

    private void notifyAccept(User user) {
        // Read once into a local so the null check and the call see the same listener.
        PendingRequestsClickListener listener = this.listener;
        if (listener != null) {
            listener.onAccept(user);
        }
    }

    private void notifyReject(User user) {
        PendingRequestsClickListener listener = this.listener;
        if (listener != null) {
            listener.onReject(user);
        }
    }

    private void notifyUserClick(User user) {
        PendingRequestsClickListener listener = this.listener;
        if (listener != null) {
            listener.onUserClick(user);
        }
    }

    @Override
    public void onBindViewHolder(PendingRequestsRecyclerViewHolder holder, int position) {
        final String requestFrom = this.requests.get(position);
        // Bound references to this adapter's callbacks, handed to the view holder
        final class UserClickReference extends FunctionReference implements Function1 {
            UserClickReference(PendingRequestsAdapter adapter) {
                // Arity 1, with this adapter as the bound receiver that userClick casts back.
                super(1, adapter);
            }

            public final void userClick(User user) {
                PendingRequestsAdapter.dispatchUserClick((PendingRequestsAdapter) this.receiver, user);
            }

            @Override
            public Object invoke(Object o) {
                // The holder passes the looked-up User; Unit is returned to satisfy the Kotlin
                // function type.
                userClick((User) o);
                return Unit.INSTANCE;
            }

            @Override
            public final String getName() {
                return "onUserClick";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(PendingRequestsAdapter.class);
            }

            @Override
            public final String getSignature() {
                return "onUserClick(Lcom/fenvora/dataclasses/User;)V";
            }
        }

        final class AcceptReference extends FunctionReference implements Function1 {
            AcceptReference(PendingRequestsAdapter adapter) {
                // Same binding as UserClickReference, but invoke ends in dispatchAccept.
                super(1, adapter);
            }

            public final void accept(User user) {
                PendingRequestsAdapter.dispatchAccept((PendingRequestsAdapter) this.receiver, user);
            }

            @Override
            public Object invoke(Object o) {
                accept((User) o);
                return Unit.INSTANCE;
            }

            @Override
            public final String getName() {
                return "onAccept";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(PendingRequestsAdapter.class);
            }

            @Override
            public final String getSignature() {
                return "onAccept(Lcom/fenvora/dataclasses/User;)V";
            }
        }

        final class RejectReference extends FunctionReference implements Function1 {
            RejectReference(PendingRequestsAdapter adapter) {
                // Same binding again, with invoke ending in dispatchReject.
                super(1, adapter);
            }

            public final void reject(User user) {
                PendingRequestsAdapter.dispatchReject((PendingRequestsAdapter) this.receiver, user);
            }

            @Override
            public Object invoke(Object o) {
                reject((User) o);
                return Unit.INSTANCE;
            }

            @Override
            public final String getName() {
                return "onReject";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(PendingRequestsAdapter.class);
            }

            @Override
            public final String getSignature() {
                return "onReject(Lcom/fenvora/dataclasses/User;)V";
            }
        }

        // The order must match the holder's parameters: row click, then accept, then reject. A
        // swap would send accept clicks to onReject.
        holder.bind(
                requestFrom,
                new UserClickReference(this),
                new AcceptReference(this),
                new RejectReference(this)
        );
    }

    /**
     * Entry point for UserClickReference into the private notifyUserClick.
     */
    public static final void dispatchUserClick(PendingRequestsAdapter adapter, User user) {
        adapter.notifyUserClick(user);
    }

    /**
     * Entry point for AcceptReference; the listener gets the User, not a row position.
     */
    public static final void dispatchAccept(PendingRequestsAdapter adapter, User user) {
        adapter.notifyAccept(user);
    }

    /**
     * Entry point for RejectReference; like accept, it leaves the requests list unchanged.
     */
    public static final void dispatchReject(PendingRequestsAdapter adapter, User user) {
        adapter.notifyReject(user);
    }

    public final void setListener(PendingRequestsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Zero requests give an empty list, and onCreateViewHolder is then never called.
        return this.requests.size();
    }

    @Override
    public PendingRequestsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_friend_pending_request_item, parent, false);
        // The pending-request layout is inflated against the parent without attaching, as
        // RecyclerView attaches rows itself.
        return new PendingRequestsRecyclerViewHolder(view, fetchUser);
    }

    /**
     * Implemented by the screen that owns the list; each method receives the User resolved for the
     * clicked row.
     */
    public interface PendingRequestsClickListener {
        void onUserClick(User user);

        void onAccept(User user);

        void onReject(User user);
    }
}
