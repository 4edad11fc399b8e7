/*
 * Holds four strings (created, action, userId, targetId) with value equality over all of them. The
 * class is serializable and has no setters. Getters cover three fields, so userId is only visible
 * through equals, hashCode and toString.
 */
package com.fenvora.model;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class News implements Serializable {
	private String created;
	private String action;
	private String userId;
	private String targetId;

	public News(String created, String action, String userId, String targetId) {
		this.created = created;
		this.action = action;
		this.userId = userId;
		this.targetId = targetId;
	}

	public final String getAction() {
		return this.action;
	}

	public final String getCreated() {
		return this.created;
	}

	public final String getTargetId() {
		return this.targetId;
	}

	@Override
	public boolean equals(Object obj) {
		// The same reference returns true. Otherwise all four fields must match, with two nulls
		// counted as equal, and a null or non-News argument returns false.
		if (this != obj) {
			if (obj instanceof News) {
				News other = (News) obj;
				if (Intrinsics.areEqual(this.created, other.created) && Intrinsics.areEqual(this.action, other.action) && Intrinsics
						.areEqual(this.userId, other.userId) && Intrinsics
						.areEqual(this.targetId, other.targetId)) {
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
		// Null fields add 0. With created "a" and the rest null, the result is 97·31³ = 2889727.
		String value = this.created;
		int targetIdHash = 0;
		int result;
		if (value != null) {
			result = value.hashCode();
		} else {
			result = 0;
		}

		result *= 31;
		value = this.action;
		int actionHash;
		if (value != null) {
			actionHash = value.hashCode();
		} else {
			actionHash = 0;
		}

		value = this.userId;
		int userIdHash;
		if (value != null) {
			userIdHash = value.hashCode();
		} else {
			userIdHash = 0;
		}

		value = this.targetId;
		if (value != null) {
			targetIdHash = value.hashCode();
		}

		return ((result + actionHash) * 31 + userIdHash) * 31 + targetIdHash;
	}

	@Override
	public String toString() {
		return "News(created=" + this.created + ", action=" + this.action + ", userId=" + this.userId + ", targetId=" + this.targetId + ")";
	}
}
