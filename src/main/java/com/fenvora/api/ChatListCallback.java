/*
 * Receives the loaded image chat messages, or else an error or no-response signal; it has no
 * unauthorized callback.
 */
package com.fenvora.api;

import com.fenvora.chat.ImageChatMessage;

import java.util.ArrayList;

public interface ChatListCallback {

    void onChatsLoaded( ArrayList<ImageChatMessage> messages);

    void onError( String message);
    void onNoResponse();
}
