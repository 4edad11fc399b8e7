/*
 * Identifies a participant by uuid, ParticipantType and a plus-one flag, with equality, hashing
 * and a string form built from all three fields. The two-argument constructor and the mask
 * constructor both end in the three-argument one, which rejects a null uuid or type.
 */
package com.fenvora.participants;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Participant {

    private final String uuid;

    private final ParticipantType type;

    private boolean plusOne;

    public Participant(String uuid, ParticipantType type, boolean plusOne) {
        Intrinsics.checkParameterIsNotNull(uuid, "uuid");
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.uuid = uuid;
        this.type = type;
        this.plusOne = plusOne;
    }

    public Participant(String uuid, ParticipantType type) {
        this(uuid, type, false);
    }

    // plusOne defaults to false when flagged in mask.
    public Participant(String uuid, ParticipantType type, boolean plusOne, int mask, DefaultConstructorMarker marker) {
        // Bit 4 of mask forces plusOne to false, and a mask without that bit keeps the passed
        // value. For example, mask 4 with true still yields false.
        this(uuid, type, (mask & 4) != 0 ? false : plusOne);
    }


    public final ParticipantType getType() {
        return this.type;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final boolean isPlusOne() {
        return this.plusOne;
    }

    @Override
    public boolean equals(Object object) {
        if (this != object) {
            // All three fields must match. Enum constants compare by identity, so ATTENDANT and
            // LIKED with the same uuid are different participants.
            return object instanceof Participant
                    && Intrinsics.areEqual((Object) uuid, (Object) ((Participant) object).uuid)
                    && Intrinsics.areEqual(type, ((Participant) object).type)
                    && plusOne == ((Participant) object).plusOne;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String uuid = this.uuid;
        int i = (uuid != null ? uuid.hashCode() : 0) * 31;
        ParticipantType participantType = this.type;
        // Hash is (31 * hash(uuid) + hash(type)) * 31 + flag, so flipping only plusOne changes the
        // result by exactly 1.
        int j = (i + (participantType != null ? participantType.hashCode() : 0)) * 31;
        byte flag = plusOne ? (byte) 1 : (byte) 0;
        return j + flag;
    }

    @Override
    public String toString() {
        return "Participant(uuid=" + this.uuid + ", type=" + this.type + ", isPlusOne=" + this.plusOne + ")";
    }

}
