/*
 * Static slot for one current User, shared by all callers and null until set; it is distinct from
 * the profile held in LayoutManagerHolder.
 */
package com.fenvora.fragments;

import com.fenvora.model.User;

public final class ProfileHolder {
    private static User currentProfile;

    public static final User getCurrentProfile() {
        return currentProfile;
    }

    public static final void setCurrentProfile(User user) {
        currentProfile = user;
    }
}
