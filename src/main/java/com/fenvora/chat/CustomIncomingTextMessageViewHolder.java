/*
 * Binds a TextChatMessage into an incoming-message row, showing or hiding the author's name and
 * avatar according to the message's hideHeader flag, and loading the avatar with Picasso.
 */
package com.fenvora.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvora.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<TextChatMessage> {


    private TextView usernameTextView;
    private ImageView avatarImageView;

    public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        usernameTextView = itemView.findViewById(R.id.messageUserName);
        avatarImageView = itemView.findViewById(R.id.messageUserAvatar);
    }


    public void onBind(TextChatMessage message) {
        super.onBind(message);
        // Both branches set visibility explicitly because recycled rows keep the previous
        // message's state. INVISIBLE keeps the name's space in the layout, while GONE removes the
        // avatar's.
        if (message.isHideHeader())
        {
            usernameTextView.setVisibility(View.INVISIBLE);
            avatarImageView.setVisibility(View.GONE);
        } else {
            usernameTextView.setVisibility(View.VISIBLE);
            avatarImageView.setVisibility(View.VISIBLE);
            usernameTextView.setText(message.getAuthor().getName());
            RequestCreator creator;
            // Reads the raw image rather than getAvatar, which would throw on null; a null image
            // loads the bundled no_image drawable instead.
            if (message.getAuthor().getUser().getImage() == null) {
                creator = Picasso.get().load(R.drawable.no_image);
            } else {
                creator = Picasso.get().load(message.getAuthor().getUser().getImage());
            }
            creator.into(avatarImageView);
        }

    }
}
