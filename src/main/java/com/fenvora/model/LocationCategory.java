/*
 * Holds an Integer id, a category name and an image string, compared and hashed by all three. The
 * no-argument constructor builds an instance with every field null by going through the mask
 * constructor. There are no setters, so the fields keep their constructed values.
 */
package com.fenvora.model;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LocationCategory implements Serializable {
	private Integer id;
	private String categoryName;
	private String image;

	public LocationCategory() {
		// Mask 7 sets bits 1, 2 and 4, so the mask constructor replaces all three arguments with
		// null. The nulls passed here are therefore never read.
		this(null, null, null, 7, null);
	}

	public LocationCategory(Integer id, String categoryName, String image) {
		this.id = id;
		this.categoryName = categoryName;
		this.image = image;
	}

	// Fills in the defaults for the arguments whose bits are set in mask
	public LocationCategory(Integer id, String categoryName, String image, int mask, DefaultConstructorMarker marker) {
		// Bits map to the arguments in order: 1 for id, 2 for categoryName and 4 for image. For
		// example, mask 5 nulls id and image and keeps categoryName as passed.
		this((mask & 1) != 0 ? null : id, (mask & 2) != 0 ? null : categoryName, (mask & 4) != 0 ? null : image);
	}

	public final String getCategoryName() {
		return this.categoryName;
	}

	public final Integer getId() {
		return this.id;
	}

	public final String getImage() {
		return this.image;
	}

	@Override
	public boolean equals(Object obj) {
		if (this != obj) {
			if (obj instanceof LocationCategory) {
				LocationCategory other = (LocationCategory) obj;
				if (Intrinsics.areEqual(this.id, other.id) && Intrinsics.areEqual(this.categoryName, other.categoryName) && Intrinsics
						.areEqual(this.image, other.image)) {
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
		// Integer.hashCode is the int value itself. So id 3 with the other fields null gives
		// 3·31·31 = 2883.
		Integer idValue = this.id;
		int imageHash = 0;
		int result;
		if (idValue != null) {
			result = idValue.hashCode();
		} else {
			result = 0;
		}

		result *= 31;
		String value = this.categoryName;
		int categoryNameHash;
		if (value != null) {
			categoryNameHash = value.hashCode();
		} else {
			categoryNameHash = 0;
		}

		value = this.image;
		if (value != null) {
			imageHash = value.hashCode();
		}

		return (result + categoryNameHash) * 31 + imageHash;
	}

	@Override
	public String toString() {
		return "LocationCategory(id=" + this.id + ", categoryName=" + this.categoryName + ", image=" + this.image + ")";
	}
}
