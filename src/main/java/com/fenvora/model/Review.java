/*
 * Holds seven nullable strings: uuid, stars, time, comment, partnerLocationId, userId and
 * userFirstName. Every field has a setter, so a Review can start empty from the no-argument
 * constructor and be filled in afterwards. equals and hashCode always reflect the current values
 * of all seven fields. Only stars, time, comment and userFirstName have getters.
 */
package com.fenvora.model;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Review implements Serializable {
	private String uuid;
	private String stars;
	private String time;
	private String comment;
	private String partnerLocationId;
	private String userId;

	private String userFirstName;

	public Review() {
		// Mask 127 is binary 1111111 and sets all seven bits, so every field starts null
		// regardless of the values passed here.
		this(null, null, null, null, null, null, null, 127, null);
	}

	public Review(String uuid, String stars, String time, String comment, String partnerLocationId, String userId, String userFirstName) {
		this.uuid = uuid;
		this.stars = stars;
		this.time = time;
		this.comment = comment;
		this.partnerLocationId = partnerLocationId;
		this.userId = userId;
		this.userFirstName = userFirstName;
	}
	// Fills in the defaults for the arguments whose bits are set in mask
	public Review(String uuid, String stars, String time, String comment, String partnerLocationId, String userId, String userFirstName, int mask, DefaultConstructorMarker marker) {
		// Bits 1, 2, 4, 8, 16, 32 and 64 match the arguments in order. For example, mask 96 (32 +
		// 64) nulls userId and userFirstName and keeps the other five arguments.
		this((mask & 1) != 0 ? null : uuid, (mask & 2) != 0 ? null : stars, (mask & 4) != 0 ? null : time,
				(mask & 8) != 0 ? null : comment, (mask & 16) != 0 ? null : partnerLocationId,
				(mask & 32) != 0 ? null : userId, (mask & 64) != 0 ? null : userFirstName);
	}

	public final String getComment() {
		return this.comment;
	}

	/**
	 * The setters change fields that equals and hashCode read, so a Review must not be changed
	 * while it is a key in a hash-based collection.
	 */
	public final void setComment(String comment) {
		this.comment = comment;
	}

	public final String getStars() {
		return this.stars;
	}

	public final void setPartnerLocationId(String partnerLocationId) {
		this.partnerLocationId = partnerLocationId;
	}

	public final String getTime() {
		return this.time;
	}

	/**
	 * stars is stored as plain text, so this setter accepts any string and checks no range.
	 */
	public final void setStars(String stars) {
		this.stars = stars;
	}

	public final String getUserFirstName() {
		return this.userFirstName;
	}

	public final void setTime(String time) {
		this.time = time;
	}

	public final void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}
	public final void setUuid(String uuid) {
		this.uuid = uuid;
	}
	@Override
	public boolean equals(Object obj) {
		// All seven fields must match, with two nulls counted as equal. So a Review built by the
		// no-argument constructor equals any other Review whose fields are all null.
		if (this != obj) {
			if (obj instanceof Review) {
				Review other = (Review) obj;
				if (Intrinsics.areEqual(this.uuid, other.uuid) && Intrinsics
						.areEqual(this.stars, other.stars) && Intrinsics
						.areEqual(this.time, other.time) && Intrinsics
						.areEqual(this.comment, other.comment) && Intrinsics
						.areEqual(this.partnerLocationId, other.partnerLocationId) && Intrinsics
						.areEqual(this.userId, other.userId) && Intrinsics
						.areEqual(this.userFirstName, other.userFirstName)) {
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
		// Null fields add 0, so an all-null Review hashes to 0. With uuid "a" alone the value is
		// 97·31⁶, which exceeds the int range and wraps.
		String value = this.uuid;
		int userFirstNameHash = 0;
		int result;
		if (value != null) {
			result = value.hashCode();
		} else {
			result = 0;
		}

		result *= 31;
		value = this.stars;
		int starsHash;
		if (value != null) {
			starsHash = value.hashCode();
		} else {
			starsHash = 0;
		}

		value = this.time;
		int timeHash;
		if (value != null) {
			timeHash = value.hashCode();
		} else {
			timeHash = 0;
		}

		value = this.comment;
		int commentHash;
		if (value != null) {
			commentHash = value.hashCode();
		} else {
			commentHash = 0;
		}

		value = this.partnerLocationId;
		int partnerLocationIdHash;
		if (value != null) {
			partnerLocationIdHash = value.hashCode();
		} else {
			partnerLocationIdHash = 0;
		}

		value = this.userId;
		int userIdHash;
		if (value != null) {
			userIdHash = value.hashCode();
		} else {
			userIdHash = 0;
		}

		value = this.userFirstName;
		if (value != null) {
			userFirstNameHash = value.hashCode();
		}

		return (((((result + starsHash) * 31 + timeHash) * 31 + commentHash) * 31 + partnerLocationIdHash) * 31 + userIdHash) * 31 + userFirstNameHash;
	}

	@Override
	public String toString() {
		// The labels user_id and user_first_name differ from the field names userId and
		// userFirstName, so any code that parses this text must look for those labels.
		return "Review(uuid=" + this.uuid + ", stars=" + this.stars + ", time=" + this.time + ", comment=" + this.comment + ", partnerLocationId=" + this.partnerLocationId + ", user_id=" + this.userId + ", user_first_name=" + this.userFirstName + ")";
	}
}
