/*
 * Holds a place's name, street, city, state and country as mutable strings with value semantics.
 * equals and hashCode use all five fields in declaration order, but toString prints only state and
 * country. Because the class has setters, changing an instance that an Event or Region holds also
 * changes that object's equality and hash.
 */
package com.fenvora.model;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Location2 implements Serializable {
	private String name;
	private String street;
	private String city;
	private String state;
	private String country;

	public Location2(String name, String street, String city, String state, String country) {
		this.name = name;
		this.street = street;
		this.city = city;
		this.state = state;
		this.country = country;
	}

	public final String getCity() {
		return this.city;
	}

	/**
	 * Each setter here changes a field that equals and hashCode read, so an instance must not be
	 * changed while it sits in a hash-based collection.
	 */
	public final void setCity(String city) {
		this.city = city;
	}

	public final String getStreet() {
		return this.street;
	}

	public final void setStreet(String street) {
		this.street = street;
	}

	public final String getCountry() {
		return this.country;
	}

	public final void setCountry(String country) {
		this.country = country;
	}

	public final String getState() {
		return this.state;
	}

	public final void setState(String state) {
		this.state = state;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		// Two nulls count as equal through Intrinsics.areEqual. A null or non-Location2 argument
		// returns false.
		if (this != obj) {
			if (obj instanceof Location2) {
				Location2 other = (Location2) obj;
				if (Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.street, other.street) && Intrinsics
						.areEqual(this.city, other.city) && Intrinsics
						.areEqual(this.state, other.state) && Intrinsics
						.areEqual(this.country, other.country)) {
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
		// Null fields add 0. With name "a" and every other field null, the result is 3007 × 29791
		// = 89581537, that is 97·31⁴.
		String value = this.name;
		int countryHash = 0;
		int result;
		if (value != null) {
			result = value.hashCode();
		} else {
			result = 0;
		}

		result *= 31;
		value = this.street;
		int streetHash;
		if (value != null) {
			streetHash = value.hashCode();
		} else {
			streetHash = 0;
		}

		value = this.city;
		int cityHash;
		if (value != null) {
			cityHash = value.hashCode();
		} else {
			cityHash = 0;
		}

		value = this.state;
		int stateHash;
		if (value != null) {
			stateHash = value.hashCode();
		} else {
			stateHash = 0;
		}

		value = this.country;
		if (value != null) {
			countryHash = value.hashCode();
		}

		return (((result + streetHash) * 31 + cityHash) * 31 + stateHash) * 31 + countryHash;
	}

	@Override
	public String toString() {
		// Prints only state and country, joined by ", " and followed by two spaces. State
		// "Ontario" with country "Canada" gives "Ontario, Canada  ". A null field prints as
		// "null", and name, street and city are left out.
		return this.state + ", " + this.country + "  ";
	}
}
