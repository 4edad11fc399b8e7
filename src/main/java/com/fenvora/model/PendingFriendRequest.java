/*
 * Holds two user strings and a creation string in final fields, filled from JSON by Gson, with
 * value equality over all three. The keys "user_source" and "user_destination" fill fromUser and
 * toUser, while created is read under its own field name. Unlike most classes in this package it
 * is not Serializable.
 */
package com.fenvora.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class PendingFriendRequest  {
	/**
	 * Gson reads and writes this field under "user_source" rather than the Java name, so renaming
	 * the field leaves the JSON unchanged.
	 */
	@SerializedName("user_source")
	private final String fromUser;
	@SerializedName("user_destination")
	private final String toUser;

	private final String created;
	/**
	 * Arguments are stored without checks, and any of them may be null; equals and hashCode handle
	 * that case.
	 */
	public PendingFriendRequest( String fromUser,  String toUser,  String created) {
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.created = created;
	}


	public final String getToUser() {
		return this.toUser;
	}

	@Override
	public boolean equals(Object obj) {
		if (this != obj) {
			if (obj instanceof PendingFriendRequest) {
				PendingFriendRequest other = (PendingFriendRequest) obj;
				if (Intrinsics.areEqual(this.fromUser, other.fromUser) && Intrinsics
						.areEqual(this.toUser, other.toUser) && Intrinsics
						.areEqual(this.created, other.created)) {
					return true;
				}
			}

			return false;
		} else {
			return true;
		}
	}

	@Override
	public int hashCode() {
		// With fromUser "a" and the rest null, the result is 97·31² = 93217.
		String value = this.fromUser;
		int createdHash = 0;
		int result;
		if (value != null) {
			result = value.hashCode();
		} else {
			result = 0;
		}

		result *= 31;
		value = this.toUser;
		int toUserHash;
		if (value != null) {
			toUserHash = value.hashCode();
		} else {
			toUserHash = 0;
		}

		value = this.created;
		if (value != null) {
			createdHash = value.hashCode();
		}

		return (result + toUserHash) * 31 + createdHash;
	}

	@Override
	public String toString() {
		return "PendingFriendRequest(fromUser=" + this.fromUser + ", toUser=" + this.toUser + ", created=" + this.created + ")";
	}

	public final String getFromUser() {
		return this.fromUser;
	}
}
