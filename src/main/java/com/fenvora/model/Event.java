/*
 * Models an event with twenty fields, including a Location2, a date, a capacity and two lists of
 * strings, and gives it value semantics and an ordering by date. equals and hashCode read every
 * field, while compareTo reads only date, so sorting events needs a non-null date on each of them.
 * Several setters and the list and location getters expose mutable state that feeds into equality
 * and hashing. A second constructor supplies a default for joinable when the caller passes a bit
 * mask.
 */
package com.fenvora.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Event implements Serializable, Comparable<Event> {
	private String uuid;
	private String created;
	private String name;
	private Location2 location;
	private String image;
	private String description;
	private Date date;
	private Integer capacity;
	private String createdBy;
	/**
	 * The constructor stores this list by reference and getInterested returns the same list, so
	 * later changes to it alter equals and hashCode.
	 */
	private ArrayList<String> interested;
	private ArrayList<String> joined;
	private String genderOnly;
	private String shareUrl;
	private String locationInfo;
	private String locationPhone;
	private String status;
	private Boolean canChat;
	private String groupBenefit;
	private String category;
	/**
	 * Unlike canChat this field is primitive, so it can never be null. It is false unless it is
	 * passed as true or forced to true by the mask constructor.
	 */
	private boolean joinable;

	/**
	 * Stores each argument as given with no checks, so every field except joinable may be null.
	 */
	public Event(String uuid, String created, String name, Location2 location, String image, String description, Date date, Integer capacity, String createdBy, ArrayList<String> interested, ArrayList<String> joined, String genderOnly, String shareUrl, String locationInfo, String locationPhone, String status, Boolean canChat, String groupBenefit, String category, boolean joinable) {
		this.uuid = uuid;
		this.created = created;
		this.name = name;
		this.location = location;
		this.image = image;
		this.description = description;
		this.date = date;
		this.capacity = capacity;
		this.createdBy = createdBy;
		this.interested = interested;
		this.joined = joined;
		this.genderOnly = genderOnly;
		this.shareUrl = shareUrl;
		this.locationInfo = locationInfo;
		this.locationPhone = locationPhone;
		this.status = status;
		this.canChat = canChat;
		this.groupBenefit = groupBenefit;
		this.category = category;
		this.joinable = joinable;
	}

	// Fills in the defaults for the arguments whose bits are set in mask
	public Event(String uuid, String created, String name, Location2 location, String image, String description, Date date, Integer capacity, String createdBy, ArrayList<String> interested, ArrayList<String> joined, String genderOnly, String shareUrl, String locationInfo, String locationPhone, String status, Boolean canChat, String groupBenefit, String category, boolean joinable, int mask, DefaultConstructorMarker marker) {
		// Only bit 0x80000 is read, which is bit 19, the twentieth argument. When that bit is set,
		// joinable becomes true whatever was passed: mask 0x80000 with joinable false yields true.
		// All other bits are ignored, so the other arguments are always used as given.
		this(uuid, created, name, location, image, description, date, capacity, createdBy, interested, joined, genderOnly, shareUrl, locationInfo, locationPhone, status, canChat, groupBenefit, category, (mask & 0x80000) != 0 ? true : joinable);
	}

	/**
	 * Orders events by date, earliest first, through Date.compareTo. If this event's date is null,
	 * "throw null" raises a NullPointerException. A null argument, or a null date on the other
	 * event, also throws. Events with equal dates compare as 0 even when equals is false, so a
	 * TreeSet keeps only one of them.
	 */
	@Override
	public int compareTo(Event o) {
		Date d=date;
		if(d==null) {
			throw null;
		}
		return d.compareTo(o.date);
	}

	/**
	 * This setter and the ones that follow change fields that equals and hashCode read. An event
	 * must not be changed while it sits in a hash-based collection.
	 */
	public final void setCapacity(Integer capacity) {

		this.capacity = capacity;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	/**
	 * A new date moves the event in any order built with compareTo. Setting it to null makes later
	 * compareTo calls on this event throw.
	 */
	public final void setDate(Date date) {
		this.date = date;
	}

	public final void setGenderOnly(String genderOnly) {
		this.genderOnly = genderOnly;
	}

	public final void setJoinable(boolean joinable) {
		this.joinable = joinable;
	}

	public final Boolean getCanChat() {
		return this.canChat;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final Integer getCapacity() {
		return this.capacity;
	}

	@Override
	public boolean equals(Object obj) {
		// The same reference returns true. Otherwise all twenty fields must match, with two nulls
		// counted as equal. The lists compare element by element in order, and location uses
		// Location2.equals.
		if (this != obj) {
			if (obj instanceof Event) {
				Event other = (Event) obj;
				if (Intrinsics.areEqual(this.uuid, other.uuid) && Intrinsics.areEqual(this.created, other.created) && Intrinsics
						.areEqual(this.name, other.name) && Intrinsics.areEqual(this.location, other.location) && Intrinsics
						.areEqual(this.image, other.image) && Intrinsics
						.areEqual(this.description, other.description) && Intrinsics.areEqual(this.date, other.date) && Intrinsics
						.areEqual(this.capacity, other.capacity) && Intrinsics
						.areEqual(this.createdBy, other.createdBy) && Intrinsics
						.areEqual(this.interested, other.interested) && Intrinsics
						.areEqual(this.joined, other.joined) && Intrinsics
						.areEqual(this.genderOnly, other.genderOnly) && Intrinsics
						.areEqual(this.shareUrl, other.shareUrl) && Intrinsics
						.areEqual(this.locationInfo, other.locationInfo) && Intrinsics
						.areEqual(this.locationPhone, other.locationPhone) && Intrinsics
						.areEqual(this.status, other.status) && Intrinsics
						.areEqual(this.canChat, other.canChat) && Intrinsics
						.areEqual(this.groupBenefit, other.groupBenefit) && Intrinsics
						.areEqual(this.category, other.category) && this.joinable == other.joinable) {
					return true;
				}
			}

			return false;
		} else {
			return true;
		}
	}
	public final String getCategory() {
		return this.category;
	}
	public final String getName() {
		return this.name;
	}

	@Override
	public int hashCode() {
		// Follows the same field order as equals. Null fields add 0, and joinable adds 1 or 0. For
		// example, an event whose fields are all null hashes to 1 when joinable is true and to 0
		// when it is false.
		String text = this.uuid;
		int categoryHash = 0;
		int result;
		if (text != null) {
			result = text.hashCode();
		} else {
			result = 0;
		}

		result *= 31;
		text = this.created;
		int createdHash;
		if (text != null) {
			createdHash = text.hashCode();
		} else {
			createdHash = 0;
		}

		text = this.name;
		int nameHash;
		if (text != null) {
			nameHash = text.hashCode();
		} else {
			nameHash = 0;
		}

		Location2 locationValue = this.location;
		int locationHash;
		if (locationValue != null) {
			locationHash = locationValue.hashCode();
		} else {
			locationHash = 0;
		}

		text = this.image;
		int imageHash;
		if (text != null) {
			imageHash = text.hashCode();
		} else {
			imageHash = 0;
		}

		text = this.description;
		int descriptionHash;
		if (text != null) {
			descriptionHash = text.hashCode();
		} else {
			descriptionHash = 0;
		}

		Date dateValue = this.date;
		int dateHash;
		if (dateValue != null) {
			dateHash = dateValue.hashCode();
		} else {
			dateHash = 0;
		}

		Integer capacityValue = this.capacity;
		int capacityHash;
		if (capacityValue != null) {
			capacityHash = capacityValue.hashCode();
		} else {
			capacityHash = 0;
		}

		text = this.createdBy;
		int createdByHash;
		if (text != null) {
			createdByHash = text.hashCode();
		} else {
			createdByHash = 0;
		}

		// A list's hash depends on the order of its elements, so reordering the same entries
		// changes the result.
		ArrayList<String> list = this.interested;
		int interestedHash;
		if (list != null) {
			interestedHash = list.hashCode();
		} else {
			interestedHash = 0;
		}

		list = this.joined;
		int joinedHash;
		if (list != null) {
			joinedHash = list.hashCode();
		} else {
			joinedHash = 0;
		}

		text = this.genderOnly;
		int genderOnlyHash;
		if (text != null) {
			genderOnlyHash = text.hashCode();
		} else {
			genderOnlyHash = 0;
		}

		text = this.shareUrl;
		int shareUrlHash;
		if (text != null) {
			shareUrlHash = text.hashCode();
		} else {
			shareUrlHash = 0;
		}

		text = this.locationInfo;
		int locationInfoHash;
		if (text != null) {
			locationInfoHash = text.hashCode();
		} else {
			locationInfoHash = 0;
		}

		text = this.locationPhone;
		int locationPhoneHash;
		if (text != null) {
			locationPhoneHash = text.hashCode();
		} else {
			locationPhoneHash = 0;
		}

		text = this.status;
		int statusHash;
		if (text != null) {
			statusHash = text.hashCode();
		} else {
			statusHash = 0;
		}

		Boolean canChatValue = this.canChat;
		int canChatHash;
		if (canChatValue != null) {
			canChatHash = canChatValue.hashCode();
		} else {
			canChatHash = 0;
		}

		text = this.groupBenefit;
		int groupBenefitHash;
		if (text != null) {
			groupBenefitHash = text.hashCode();
		} else {
			groupBenefitHash = 0;
		}

		text = this.category;
		if (text != null) {
			categoryHash = text.hashCode();
		}

		int joinableHash = this.joinable ? 1 : 0;

		// The uuid hash is multiplied by 31 nineteen times in all, once by the line above and
		// eighteen times in this chain. For uuid "a" that term is 97·31¹⁹, which wraps around the
		// int range.
		return ((((((((((((((((((result + createdHash) * 31 + nameHash) * 31 + locationHash) * 31 + imageHash) * 31 + descriptionHash) * 31 + dateHash) * 31 + capacityHash) * 31 + createdByHash) * 31 + interestedHash) * 31 + joinedHash) * 31 + genderOnlyHash) * 31 + shareUrlHash) * 31 + locationInfoHash) * 31 + locationPhoneHash) * 31 + statusHash) * 31 + canChatHash) * 31 + groupBenefitHash) * 31 + categoryHash) * 31 + joinableHash;
	}

	public final String getCreatedBy() {
		return this.createdBy;
	}
	public final Date getDate() {
		return this.date;
	}
	public final String getDescription() {
		return this.description;
	}
	public final String getGenderOnly() {
		return this.genderOnly;
	}

	public final String getGroupBenefit() {
		return this.groupBenefit;
	}
	public final String getImage() {
		return this.image;
	}

	/**
	 * Returns the stored list itself, so adding or removing entries through it changes this
	 * event's equals and hashCode.
	 */
	public final ArrayList<String> getInterested() {
		return this.interested;
	}
	public final boolean isJoinable() {
		return this.joinable;
	}

	/**
	 * Shares the joined list the same way that getInterested shares its list.
	 */
	public final ArrayList<String> getJoined() {
		return this.joined;
	}

	/**
	 * The location is printed through Location2.toString, which shows only its state and country.
	 */
	@Override
	public String toString() {
		return "Event(uuid=" + this.uuid + ", created=" + this.created + ", name=" + this.name + ", location=" + this.location + ", image=" + this.image + ", description=" + this.description + ", date=" + this.date + ", capacity=" + this.capacity + ", createdBy=" + this.createdBy + ", interested=" + this.interested + ", joined=" + this.joined + ", genderOnly=" + this.genderOnly + ", shareUrl=" + this.shareUrl + ", locationInfo=" + this.locationInfo + ", locationPhone=" + this.locationPhone + ", status=" + this.status + ", canChat=" + this.canChat + ", groupBenefit=" + this.groupBenefit + ", category=" + this.category + ", joinable=" + this.joinable + ")";
	}
	/**
	 * Returns the shared Location2 instance. Its setters change it in place, which also changes
	 * this event's equals and hashCode.
	 */
	public final Location2 getLocation() {
		return this.location;
	}

	public final String getLocationInfo() {
		return this.locationInfo;
	}

	public final String getShareUrl() {
		return this.shareUrl;
	}

	public final String getStatus() {
		return this.status;
	}
	public final String getUuid() {
		return this.uuid;
	}
}
