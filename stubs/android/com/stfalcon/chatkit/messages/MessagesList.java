// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry serves here.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.stfalcon.chatkit.commons.models.IMessage;

/** A RecyclerView showing a MessagesListAdapter bottom-up; scrolling near the oldest message asks for more. */
public class MessagesList extends RecyclerView {
    private static final int LOAD_MORE_THRESHOLD = 5;

    public MessagesList(Context context) { super(context); }
    public MessagesList(Context context, AttributeSet attrs) { super(context, attrs); }
    public MessagesList(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public <MESSAGE extends IMessage> void setAdapter(final MessagesListAdapter<MESSAGE> adapter) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true);
        setLayoutManager(layoutManager);
        adapter.layoutManager = layoutManager;
        addOnScrollListener(new OnScrollListener() {
            private int askedAt = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int total = adapter.getItemCount();
                if (total == 0 || total == askedAt) return;
                if (layoutManager.findLastVisibleItemPosition() + LOAD_MORE_THRESHOLD >= total - 1) {
                    askedAt = total;
                    adapter.onLoadMore(total, total);
                }
            }
        });
        super.setAdapter(adapter);
    }
}
