/*
 * Pairs a VoucherPlace with a nullable Double distance and compares and hashes them by both.
 * Neither field has a setter, so both keep their constructed values.
 */
package com.fenvora.model;

import kotlin.jvm.internal.Intrinsics;

public final class PlaceWithDistance {

	private final VoucherPlace place;
	private Double distance;
	public PlaceWithDistance(VoucherPlace place, Double distance) {
		this.place = place;
		this.distance = distance;
	}

	public final Double getDistance() {
		return this.distance;
	}

	public final VoucherPlace getPlace() {
		return this.place;
	}

	@Override
	public boolean equals(Object obj) {
		if (this != obj) {
			if (obj instanceof PlaceWithDistance) {
				PlaceWithDistance other = (PlaceWithDistance) obj;
				// The casts to Object select the Object overload of Intrinsics.areEqual, so
				// distances compare through Double.equals. Under that rule NaN matches NaN, and
				// 0.0 does not match -0.0.
				if (Intrinsics.areEqual(this.place, other.place) && Intrinsics
						.areEqual((Object) this.distance, (Object) other.distance)) {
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
		// The hash is the place's hash × 31 plus Double.hashCode of the distance, where each part
		// is 0 when null.
		VoucherPlace placeValue = this.place;
		int distanceHash = 0;
		int result;
		if (placeValue != null) {
			result = placeValue.hashCode();
		} else {
			result = 0;
		}

		result *= 31;
		Double distanceValue = this.distance;
		if (distanceValue != null) {
			distanceHash = distanceValue.hashCode();
		}

		return result + distanceHash;
	}

	@Override
	public String toString() {
		return "PlaceWithDistance(place=" + this.place + ", distance=" + this.distance + ")";
	}
}
