/*
 * Pairs a required user with a plus-one flag, and compares, hashes and prints instances by those
 * two values.
 */
package com.fenvora.model2;

import com.fenvora.model.User;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class UserParticipation implements Serializable {

    private User user;

    private boolean plusOne;

    public UserParticipation(User user, boolean plusOne) {
        Intrinsics.checkParameterIsNotNull(user, "user");
        this.user = user;
        this.plusOne = plusOne;
    }

    public final boolean isPlusOne() {
        return this.plusOne;
    }

    public final User getUser() {
        return this.user;
    }

    @Override
    public boolean equals(Object object) {
        if (this != object) {
            // An instance equals another UserParticipation only when the users are equal by
            // User.equals and the flags match, so the same user with different flags is unequal.
            return object instanceof UserParticipation
                    && Intrinsics.areEqual(user, ((UserParticipation) object).user)
                    && plusOne == ((UserParticipation) object).plusOne;
        }
        return true;
    }

    @Override
    public int hashCode() {
        User user = this.user;
        int i = (user != null ? user.hashCode() : 0) * 31;
        // The flag adds 1 or 0 to 31 * hash(user), so the two flag values for one user hash
        // exactly one apart.
        int flag = plusOne ? 1 : 0;
        return i + flag;
    }

    @Override
    public String toString() {
        return "UserParticipation(user=" + this.user + ", plusOne=" + this.plusOne + ")";
    }
}
