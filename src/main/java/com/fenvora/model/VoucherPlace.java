/*
 * Carries one place's details, images, voucher ids, ratings, recent reviews, hours and group-event
 * data, and passes them between Android components as a Parcelable. writeToParcel writes the
 * fields in one fixed sequence, and VoucherPlaceCreator.createFromParcel reads them back in that
 * same sequence before handing them to the constructor. The nullable lists, price and groupEvent
 * are each preceded by an int presence flag, while lastReviews and openingHours, which the
 * constructor requires, go out as a bare count. Location2 and each Review travel through Java
 * serialization. equals and hashCode cover all eighteen fields.
 */
package com.fenvora.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class VoucherPlace implements Parcelable {
    /**
     * Android finds this public static field by the name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new VoucherPlaceCreator();
    /**
     * Fields are declared alphabetically, but the parcel, the constructor, equals and hashCode all
     * use the order that starts with uuid, name, description and category.
     */
    private final double averageRating;
    private final String category;
    private final String description;
    private final String groupBenefit;
    private final Boolean groupEvent;
    private final ArrayList<String> images;
    private final ArrayList<Review> lastReviews;
    private final Location2 location;
    private final String menu;
    private final String name;
    private final int numRating;
    private final ArrayList<String> openingHours;
    private final String phoneNumber;
    private final Integer price;
    private final String region;
    private final String shareUrl;
    private final String uuid;
    private final ArrayList<String> vouchers;

    /**
     * Every read must match the type and position of the corresponding write in writeToParcel; one
     * extra or missing read shifts all later values.
     */
    public static final class VoucherPlaceCreator implements Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(parcel, "in");
            String uuid = parcel.readString();
            String name = parcel.readString();
            String description = parcel.readString();
            String category = parcel.readString();
            ArrayList<String> images = null;
            // A 0 flag leaves the list null; otherwise a count and that many strings follow. For
            // example, images [a, b] arrive as 1, 2, a, b, and a null list arrives as a single 0.
            if (parcel.readInt() != 0) {
                int imageCount = parcel.readInt();
                images = new ArrayList<>(imageCount);
                while (imageCount != 0) {
                    images.add(parcel.readString());
                    imageCount--;
                }
            }
            ArrayList<String> vouchers = null;
            if (parcel.readInt() != 0) {
                int voucherCount = parcel.readInt();
                vouchers = new ArrayList<>(voucherCount);
                while (voucherCount != 0) {
                    vouchers.add(parcel.readString());
                    voucherCount--;
                }
            }
            // Read through Java serialization, so Location2 must be Serializable, and the cast
            // fails if another type was written at this position.
            Location2 location = (Location2) parcel.readSerializable();
            String shareUrl = parcel.readString();
            String region = parcel.readString();
            double averageRating = parcel.readDouble();
            int numRating = parcel.readInt();
            // There is no presence flag here: writeToParcel writes only the size, because the
            // constructor never accepts a null lastReviews.
            int reviewCount = parcel.readInt();
            ArrayList<Review> lastReviews = new ArrayList<>(reviewCount);
            while (reviewCount != 0) {
                lastReviews.add((Review) parcel.readSerializable());
                reviewCount--;
            }
            String menu = parcel.readString();
            String phoneNumber = parcel.readString();
            // The flag separates a missing price from a price of 0: a flag of 0 gives null, while
            // 1 followed by 0 gives Integer 0.
            Integer price = parcel.readInt() != 0 ? Integer.valueOf(parcel.readInt()) : null;
            // Like lastReviews, this is read as a bare count, so an empty list arrives as 0 and
            // yields an empty list rather than null.
            int hourCount = parcel.readInt();
            ArrayList<String> openingHours = new ArrayList<>(hourCount);
            while (hourCount != 0) {
                openingHours.add(parcel.readString());
                hourCount--;
            }
            // Three states: 0 gives null, 1 followed by 0 gives false, and 1 followed by 1 gives
            // true.
            Boolean groupEvent = parcel.readInt() != 0 ? Boolean.valueOf(parcel.readInt() != 0) : null;
            String groupBenefit = parcel.readString();
            // The constructor repeats its null checks on lastReviews and openingHours, which the
            // reads above always supply as lists.
            return new VoucherPlace(uuid, name, description, category, images, vouchers, location, shareUrl, region, averageRating, numRating, lastReviews, menu, phoneNumber, price, openingHours, groupEvent, groupBenefit);
        }

        @Override
        public final Object[] newArray(int i) {
            // Returns an array of the requested length whose slots are all null.
            return new VoucherPlace[i];
        }
    }

    /**
     * Only lastReviews and openingHours are rejected when null; every other reference argument may
     * be null, and the lists are kept by reference.
     */
    public VoucherPlace(String uuid, String name, String description, String category, ArrayList<String> images, ArrayList<String> vouchers, Location2 location, String shareUrl, String region, double averageRating, int numRating, ArrayList<Review> lastReviews, String menu, String phoneNumber, Integer price, ArrayList<String> openingHours, Boolean groupEvent, String groupBenefit) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(lastReviews, "lastReviews");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(openingHours, "openingHours");
        this.uuid = uuid;
        this.name = name;
        this.description = description;
        this.category = category;
        this.images = images;
        this.vouchers = vouchers;
        this.location = location;
        this.shareUrl = shareUrl;
        this.region = region;
        this.averageRating = averageRating;
        this.numRating = numRating;
        this.lastReviews = lastReviews;
        this.menu = menu;
        this.phoneNumber = phoneNumber;
        this.price = price;
        this.openingHours = openingHours;
        this.groupEvent = groupEvent;
        this.groupBenefit = groupBenefit;
    }

    public final double getAverageRating() {
        return this.averageRating;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getGroupBenefit() {
        return this.groupBenefit;
    }

    public final Boolean isGroupEvent() {
        return this.groupEvent;
    }

    public final ArrayList<String> getImages() {
        return this.images;
    }

    public final ArrayList<Review> getLastReviews() {
        return this.lastReviews;
    }

    public final Location2 getLocation() {
        return this.location;
    }

    public final String getMenu() {
        return this.menu;
    }

    public final String getName() {
        return this.name;
    }

    public final int getNumRating() {
        return this.numRating;
    }

    public final ArrayList<String> getOpeningHours() {
        return this.openingHours;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final String getShareUrl() {
        return this.shareUrl;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final ArrayList<String> getVouchers() {
        return this.vouchers;
    }

    @Override
    public String toString() {
        return "VoucherPlace(uuid=" + this.uuid + ", name=" + this.name + ", description=" + this.description + ", category=" + this.category + ", images=" + this.images + ", vouchers=" + this.vouchers + ", location=" + this.location + ", shareUrl=" + this.shareUrl + ", region=" + this.region + ", averageRating=" + this.averageRating + ", numRating=" + this.numRating + ", lastReviews=" + this.lastReviews + ", menu=" + this.menu + ", phoneNumber=" + this.phoneNumber + ", price=" + this.price + ", openingHours=" + this.openingHours + ", groupEvent=" + this.groupEvent + ", groupBenefit=" + this.groupBenefit + ")";
    }

    @Override
    public int hashCode() {
        String str = this.uuid;
        int i = 0;
        int result = (str != null ? str.hashCode() : 0) * 31;
        str = this.name;
        result = (result + (str != null ? str.hashCode() : 0)) * 31;
        str = this.description;
        result = (result + (str != null ? str.hashCode() : 0)) * 31;
        str = this.category;
        result = (result + (str != null ? str.hashCode() : 0)) * 31;
        ArrayList<String> strings = this.images;
        result = (result + (strings != null ? strings.hashCode() : 0)) * 31;
        strings = this.vouchers;
        result = (result + (strings != null ? strings.hashCode() : 0)) * 31;
        Location2 location = this.location;
        result = (result + (location != null ? location.hashCode() : 0)) * 31;
        str = this.shareUrl;
        result = (result + (str != null ? str.hashCode() : 0)) * 31;
        str = this.region;
        result = (result + (str != null ? str.hashCode() : 0)) * 31;
        // The double is hashed through its bit pattern, which matches Double.compare in equals:
        // 0.0 and -0.0 hash and compare as different, and NaN equals NaN.
        long doubleToLongBits = Double.doubleToLongBits(this.averageRating);
        result = (((result + ((int) (doubleToLongBits ^ (doubleToLongBits >>> 32)))) * 31) + this.numRating) * 31;
        ArrayList<Review> reviews = this.lastReviews;
        result = (result + (reviews != null ? reviews.hashCode() : 0)) * 31;
        str = this.menu;
        result = (result + (str != null ? str.hashCode() : 0)) * 31;
        str = this.phoneNumber;
        result = (result + (str != null ? str.hashCode() : 0)) * 31;
        Integer num = this.price;
        result = (result + (num != null ? num.hashCode() : 0)) * 31;
        strings = this.openingHours;
        result = (result + (strings != null ? strings.hashCode() : 0)) * 31;
        Boolean bool = this.groupEvent;
        result = (result + (bool != null ? bool.hashCode() : 0)) * 31;
        str = this.groupBenefit;
        // groupBenefit is the last term, so it is added without the trailing multiply by 31; i
        // stays 0 when it is null.
        if (str != null) {
            i = str.hashCode();
        }
        return result + i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof VoucherPlace) {
                VoucherPlace voucherPlace = (VoucherPlace) obj;
                // The checks are split across two if statements, but together they require every
                // field to match; averageRating uses Double.compare rather than ==.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(this.uuid, voucherPlace.uuid) || !kotlin.jvm.internal.Intrinsics.areEqual(this.name, voucherPlace.name) || !kotlin.jvm.internal.Intrinsics.areEqual(this.description, voucherPlace.description) || !kotlin.jvm.internal.Intrinsics.areEqual(this.category, voucherPlace.category) || !kotlin.jvm.internal.Intrinsics.areEqual(this.images, voucherPlace.images) || !kotlin.jvm.internal.Intrinsics.areEqual(this.vouchers, voucherPlace.vouchers) || !kotlin.jvm.internal.Intrinsics.areEqual(this.location, voucherPlace.location) || !kotlin.jvm.internal.Intrinsics.areEqual(this.shareUrl, voucherPlace.shareUrl) || !kotlin.jvm.internal.Intrinsics.areEqual(this.region, voucherPlace.region) || Double.compare(this.averageRating, voucherPlace.averageRating) != 0) {
                    return false;
                }
                if (this.numRating != voucherPlace.numRating || !kotlin.jvm.internal.Intrinsics.areEqual(this.lastReviews, voucherPlace.lastReviews) || !kotlin.jvm.internal.Intrinsics.areEqual(this.menu, voucherPlace.menu) || !kotlin.jvm.internal.Intrinsics.areEqual(this.phoneNumber, voucherPlace.phoneNumber) || !kotlin.jvm.internal.Intrinsics.areEqual(this.price, voucherPlace.price) || !kotlin.jvm.internal.Intrinsics.areEqual(this.openingHours, voucherPlace.openingHours) || !kotlin.jvm.internal.Intrinsics.areEqual(this.groupEvent, voucherPlace.groupEvent) || !kotlin.jvm.internal.Intrinsics.areEqual(this.groupBenefit, voucherPlace.groupBenefit)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        // Returning 0 reports no special contents, such as file descriptors, in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must stay in step with createFromParcel, so any new field has to go in
        // at the same position on both sides.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.uuid);
        parcel.writeString(this.name);
        parcel.writeString(this.description);
        parcel.writeString(this.category);
        ArrayList<String> images = this.images;
        // A present list is written as 1, then its size, then each string; a null list is written
        // as a lone 0.
        if (images != null) {
            parcel.writeInt(1);
            parcel.writeInt(images.size());
            for (String image : images) {
                parcel.writeString(image);
            }
        } else {
            parcel.writeInt(0);
        }
        ArrayList<String> vouchers = this.vouchers;
        if (vouchers != null) {
            parcel.writeInt(1);
            parcel.writeInt(vouchers.size());
            for (String voucher : vouchers) {
                parcel.writeString(voucher);
            }
        } else {
            parcel.writeInt(0);
        }
        // Location2 goes through Java serialization, the same path the creator reads it back from.
        parcel.writeSerializable(this.location);
        parcel.writeString(this.shareUrl);
        parcel.writeString(this.region);
        parcel.writeDouble(this.averageRating);
        parcel.writeInt(this.numRating);
        ArrayList<Review> lastReviews = this.lastReviews;
        // No null guard is needed because the constructor rejects a null lastReviews.
        parcel.writeInt(lastReviews.size());
        for (Review review : lastReviews) {
            parcel.writeSerializable(review);
        }
        parcel.writeString(this.menu);
        parcel.writeString(this.phoneNumber);
        Integer num = this.price;
        // The flag lets the reader tell a null price from a price of 0.
        if (num != null) {
            parcel.writeInt(1);
            parcel.writeInt(num.intValue());
        } else {
            parcel.writeInt(0);
        }
        ArrayList<String> openingHours = this.openingHours;
        parcel.writeInt(openingHours.size());
        for (String hours : openingHours) {
            parcel.writeString(hours);
        }
        Boolean bool = this.groupEvent;
        if (bool != null) {
            parcel.writeInt(1);
            // After the presence flag, the Boolean is encoded as 1 for true and 0 for false.
            parcel.writeInt(bool.booleanValue() ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeString(this.groupBenefit);
    }
}
