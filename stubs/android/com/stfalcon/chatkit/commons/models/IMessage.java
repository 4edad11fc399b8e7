// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry serves here.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/** A chat message as the list shows it. */
public interface IMessage {
    String getId();
    String getText();
    IUser getUser();
    Date getCreatedAt();
}
