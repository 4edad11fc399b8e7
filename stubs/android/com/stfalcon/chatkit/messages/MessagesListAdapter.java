// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry serves here.
package com.stfalcon.chatkit.messages;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages of a MessagesList, newest first (position 0 sits at the bottom of the list). Messages
 * whose author id equals senderId are shown as outgoing.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {
    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private final SparseArray<OnMessageViewClickListener<MESSAGE>> viewClickListeners = new SparseArray<>();
    private OnLoadMoreListener loadMoreListener;
    RecyclerView.LayoutManager layoutManager;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) { this(senderId, new MessageHolders(), imageLoader); }

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemViewType(int position) {
        MESSAGE m = items.get(position);
        boolean outgoing = senderId != null && m.getUser() != null && senderId.equals(m.getUser().getId());
        return outgoing ? MessageHolders.VIEW_TYPE_OUTCOMING_TEXT : MessageHolders.VIEW_TYPE_INCOMING_TEXT;
    }

    @Override
    public MessageHolders.BaseMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return holders.createHolder(parent, viewType); }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(MessageHolders.BaseMessageViewHolder holder, int position) {
        final MESSAGE message = items.get(position);
        holder.imageLoader = imageLoader;
        holder.onBind(message);
        for (int i = 0; i < viewClickListeners.size(); i++) {
            final OnMessageViewClickListener<MESSAGE> listener = viewClickListeners.valueAt(i);
            View view = holder.itemView.findViewById(viewClickListeners.keyAt(i));
            if (view != null) view.setOnClickListener(v -> listener.onMessageViewClick(v, message));
        }
    }

    @Override
    public int getItemCount() { return items.size(); }

    /** Adds a new message at the bottom; scroll moves the list to it. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && layoutManager != null) layoutManager.scrollToPosition(0);
    }

    /** Adds older messages above the ones shown; reverse first turns an oldest-first list around. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) Collections.reverse(older);
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) { this.loadMoreListener = loadMoreListener; }

    /** Taps on the view with viewId inside any message row go to listener with that row's message. */
    public void registerViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> listener) { viewClickListeners.put(viewId, listener); }

    void onLoadMore(int page, int total) { if (loadMoreListener != null) loadMoreListener.onLoadMore(page, total); }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }
}
