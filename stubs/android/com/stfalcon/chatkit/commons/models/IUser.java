// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry serves here.
package com.stfalcon.chatkit.commons.models;

/** The author of a message. */
public interface IUser {
    String getId();
    String getName();
    String getAvatar();
}
