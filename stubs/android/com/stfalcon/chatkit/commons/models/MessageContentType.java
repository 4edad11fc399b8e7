// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry serves here.
package com.stfalcon.chatkit.commons.models;

/** Marks messages with content other than text. */
public interface MessageContentType extends IMessage {

    /** A message that carries an image. */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
