/*
 * Adapts a User to the chat library's IUser interface: the id comes from the user's uuid, the name
 * from its first name and the avatar from its image. Each of these getters throws a
 * NullPointerException when its source value is null, and equality compares ids only.
 */
package com.fenvora.chat;

import com.fenvora.model.User;
import com.stfalcon.chatkit.commons.models.IUser;

import kotlin.jvm.internal.Intrinsics;

public final class ChatUser implements IUser {

    private final User user;

    public ChatUser(User user) {
        Intrinsics.checkParameterIsNotNull(user, "user");
        this.user = user;
    }

    public final User getUser() {
        return this.user;
    }

    /**
     * Two ChatUsers are equal when getId returns equal strings; because getId throws on a null
     * uuid, comparing a user whose uuid is null throws instead of returning false.
     */
    public boolean equals(Object other) {
        boolean bool;
        if (other instanceof ChatUser)
        {
            bool = Intrinsics.areEqual((Object) getId(), (Object) ((ChatUser) other).getId());
        } else
        {
            bool = false;
        }
        return bool;
    }

    public String getAvatar()
    {
        String str = this.user.getImage();
        if (str == null)
        {
            Intrinsics.throwNpe();
            throw null;
        }
        return str;
    }

    public String getId() {
        String str = this.user.getUuid();
        if (str == null)
        {
            Intrinsics.throwNpe();
            throw null;
        }
        return str;
    }

    public String getName() {
        String str = this.user.getFirstName();
        if (str == null)
        {
            Intrinsics.throwNpe();
            throw null;
        }
        return str;
    }
}
