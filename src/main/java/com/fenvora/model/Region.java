/*
 * Wraps one optional Location2 and delegates equals and hashCode to it, so two regions match
 * exactly when their locations match.
 */
package com.fenvora.model;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Region implements Serializable {
	private Location2 location;

	public Region() {
		// Mask 1 tells the mask constructor to replace location with null, so the no-argument form
		// yields a region with no location.
		this(null, 1, null);
	}

	public Region(Location2 location) {
		this.location = location;
	}
	// Fills in the default for the argument when its bit is set in mask
	public Region(Location2 location, int mask, DefaultConstructorMarker marker) {
		this((mask & 1) != 0 ? null : location);
	}

	public final Location2 getLocation() {
		return this.location;
	}

	@Override
	public boolean equals(Object obj) {
		if (this != obj) {
			if (obj instanceof Region) {
				Region other = (Region) obj;
				if (Intrinsics.areEqual(this.location, other.location)) {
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
		Location2 value = this.location;
		// A region with no location hashes to 0; otherwise it takes its location's hash unchanged.
		return value != null ? value.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "Region(location=" + this.location + ")";
	}
}
