/*
 * Holds four text fields of a banner and gives them value semantics. equals and hashCode compare
 * and hash all four fields, treating null as a value, and toString lists them. The class exposes
 * no setters, so callers cannot change an instance after construction.
 */
package com.fenvora.model;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Banner implements Serializable {
	private String title;
	private String body;
	private String image;
	private String url;

	public Banner(String title, String body, String image, String url) {
		this.title = title;
		this.body = body;
		this.image = image;
		this.url = url;
	}

	public final String getBody() {
		return this.body;
	}

	public final String getImage() {
		return this.image;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getUrl() {
		return this.url;
	}

	@Override
	public boolean equals(Object obj) {
		// The same reference returns true at once. A null or non-Banner argument fails the
		// instanceof test and returns false. Intrinsics.areEqual counts two nulls as equal.
		if (this != obj) {
			if (obj instanceof Banner) {
				Banner other = (Banner) obj;
				if (Intrinsics.areEqual(this.title, other.title) && Intrinsics.areEqual(this.body, other.body) && Intrinsics
						.areEqual(this.image, other.image) && Intrinsics.areEqual(this.url, other.url)) {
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
		// Null fields add 0, and the ×31 chain mixes the fields in declaration order. For example,
		// title "a" with every other field null gives 97·31³ = 2889727. Int overflow wraps
		// silently.
		String value = this.title;
		int urlHash = 0;
		int result;
		if (value != null) {
			result = value.hashCode();
		} else {
			result = 0;
		}

		result *= 31;
		value = this.body;
		int bodyHash;
		if (value != null) {
			bodyHash = value.hashCode();
		} else {
			bodyHash = 0;
		}

		value = this.image;
		int imageHash;
		if (value != null) {
			imageHash = value.hashCode();
		} else {
			imageHash = 0;
		}

		value = this.url;
		if (value != null) {
			urlHash = value.hashCode();
		}

		return ((result + bodyHash) * 31 + imageHash) * 31 + urlHash;
	}

	@Override
	public String toString() {
		return "Banner(title=" + this.title + ", body=" + this.body + ", image=" + this.image
				+ ", url=" + this.url + ")";
	}
}
