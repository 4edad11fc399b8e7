// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry serves here.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Which view holder class and layout the list uses for incoming and outgoing text messages (layout 0:
 * a row built in code). Holders find their views by id name (messageText, messageTime,
 * messageUserAvatar) in the app's layout, or by that name as tag in the built-in rows.
 */
public class MessageHolders {
    /**
     * Only the two text view types exist here; the stub has no date-header or image rows, which
     * the library's adapter also shows.
     */
    static final int VIEW_TYPE_INCOMING_TEXT = 1;
    static final int VIEW_TYPE_OUTCOMING_TEXT = 2;

    private Class<? extends BaseMessageViewHolder> incomingTextHolder = IncomingTextMessageViewHolder.class;
    private int incomingTextLayout;
    private Object incomingTextPayload;
    private int outcomingTextLayout;

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        return setIncomingTextConfig(holder, layout, null);
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout, Object payload) {
        incomingTextHolder = holder;
        incomingTextLayout = layout;
        incomingTextPayload = payload;
        return this;
    }

    public MessageHolders setOutcomingTextLayout(int layout) { outcomingTextLayout = layout; return this; }

    BaseMessageViewHolder<?> createHolder(ViewGroup parent, int viewType) {
        boolean incoming = viewType == VIEW_TYPE_INCOMING_TEXT;
        int layout = incoming ? incomingTextLayout : outcomingTextLayout;
        // A layout of 0 makes the stub build a row in code, with its views found by tag; the
        // library instead inflates its own bundled message layouts by default.
        View view = layout != 0 ? LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)
                : builtInRow(parent.getContext(), incoming);
        if (!incoming) return new OutcomingTextMessageViewHolder<>(view);
        try {
            // Only a (View, Object) constructor is tried, so a holder class that declares just
            // (View) fails here with UnsupportedOperationException; the library falls back to the
            // (View) constructor.
            Constructor<? extends BaseMessageViewHolder> c = incomingTextHolder.getDeclaredConstructor(View.class, Object.class);
            c.setAccessible(true);
            return c.newInstance(view, incomingTextPayload);
        } catch (ReflectiveOperationException e) {
            throw new UnsupportedOperationException("Cannot make view holder " + incomingTextHolder.getName(), e);
        }
    }

    private static View builtInRow(Context ctx, boolean incoming) {
        int dp = Math.round(ctx.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(ctx);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(incoming ? Gravity.START : Gravity.END);
        row.setPadding(8 * dp, 4 * dp, 8 * dp, 4 * dp);
        if (incoming) {
            ImageView avatar = new ImageView(ctx);
            avatar.setTag("messageUserAvatar");
            row.addView(avatar, new LinearLayout.LayoutParams(36 * dp, 36 * dp));
        }
        LinearLayout bubble = new LinearLayout(ctx);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(8 * dp, 0, 8 * dp, 0);
        for (String tag : new String[]{"messageText", "messageTime"}) {
            TextView text = new TextView(ctx);
            text.setTag(tag);
            bubble.addView(text);
        }
        row.addView(bubble);
        return row;
    }

    /** Finds a view by id name in the app's resources, or else by tag. */
    static View find(View root, String name) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        return v != null ? v : root.findViewWithTag(name);
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        protected Object payload;
        protected ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) { this(itemView, null); }

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        /** Shows the message's text and time. */
        public void onBind(MESSAGE message) {
            View text = find(itemView, "messageText");
            if (text instanceof TextView) ((TextView) text).setText(message.getText());
            View time = find(itemView, "messageTime");
            if (time instanceof TextView && message.getCreatedAt() != null) {
                ((TextView) time).setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(message.getCreatedAt()));
            }
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public IncomingTextMessageViewHolder(View itemView) { super(itemView); }
        public IncomingTextMessageViewHolder(View itemView, Object payload) { super(itemView, payload); }

        /** Also loads the author's avatar, hiding the avatar view when the author has none. */
        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            View avatarView = find(itemView, "messageUserAvatar");
            if (!(avatarView instanceof ImageView)) return;
            String avatar;
            try {
                // A RuntimeException from getUser or getAvatar is swallowed and the avatar is
                // hidden; the library calls these without such a guard.
                avatar = message.getUser() == null ? null : message.getUser().getAvatar();
            } catch (RuntimeException noAvatar) {
                avatar = null;
            }
            boolean show = imageLoader != null && avatar != null && !avatar.isEmpty();
            avatarView.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) imageLoader.loadImage((ImageView) avatarView, avatar, null);
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingTextMessageViewHolder(View itemView) { super(itemView); }
        public OutcomingTextMessageViewHolder(View itemView, Object payload) { super(itemView, payload); }
    }
}
