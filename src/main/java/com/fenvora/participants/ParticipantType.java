/*
 * Kind stored in each Participant, which rejects a null kind.
 */
package com.fenvora.participants;

public enum ParticipantType {
    ATTENDANT,
    LIKED
}
