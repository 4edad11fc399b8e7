/*
 * Describes one voucher as an immutable serializable value: its saving text, its yearly use
 * allowance and the current user's remaining and used counts. Gson's SerializedName binds the
 * usableByMe field to the JSON key usable_by_me, and equals and hashCode compare all eight fields.
 */
package com.fenvora.model;

import java.io.Serializable;

public final class Voucher implements Serializable {
    private final String uuid;
    private final String details;
    private final String name;
    private final String saving;
    private final int yearlyUse;
    /**
     * Gson maps this field to the JSON key usable_by_me rather than to its Java name.
     */
    @com.google.gson.annotations.SerializedName("usable_by_me")
    private final boolean usableByMe;
    private final int myRemainingUse;
    private final int myUseCount;

    /**
     * The four strings are rejected with an exception when null, so instances made through this
     * constructor return non-null from their string getters; the int and boolean fields cannot be
     * null.
     */
    public Voucher(String uuid, String details, String name, String saving, int yearlyUse, boolean usableByMe, int myRemainingUse, int myUseCount) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(uuid, "uuid");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(details, "details");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(name, "name");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(saving, "saving");
        this.uuid = uuid;
        this.details = details;
        this.name = name;
        this.saving = saving;
        this.yearlyUse = yearlyUse;
        this.usableByMe = usableByMe;
        this.myRemainingUse = myRemainingUse;
        this.myUseCount = myUseCount;
    }

    public final String getDetails() {
        return this.details;
    }

    public final int getMyRemainingUse() {
        return this.myRemainingUse;
    }

    public final String getSaving() {
        return this.saving;
    }

    public final boolean isUsableByMe() {
        return this.usableByMe;
    }

    @Override
    public String toString() {
        // Labels yearlyUse as yearly_use, which differs from the field name.
        return "Voucher(uuid=" + this.uuid + ", details=" + this.details + ", name=" + this.name + ", saving=" + this.saving + ", yearly_use=" + this.yearlyUse + ", usableByMe=" + this.usableByMe + ", myRemainingUse=" + this.myRemainingUse + ", myUseCount=" + this.myUseCount + ")";
    }

    @Override
    public int hashCode() {
        String uuid = this.uuid;
        int result = (uuid != null ? uuid.hashCode() : 0) * 31;
        String details = this.details;
        result = (result + (details != null ? details.hashCode() : 0)) * 31;
        String name = this.name;
        result = (result + (name != null ? name.hashCode() : 0)) * 31;
        String saving = this.saving;
        result = (((result + (saving != null ? saving.hashCode() : 0)) * 31) + this.yearlyUse) * 31;
        // The boolean adds 1 when true and 0 when false, which keeps hashCode in step with the !=
        // comparison in equals.
        int usable = this.usableByMe ? 1 : 0;
        return ((((result + usable) * 31) + this.myRemainingUse) * 31) + this.myUseCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Voucher) {
                Voucher voucher = (Voucher) obj;
                // Strings go through Intrinsics.areEqual, which counts two nulls as equal, while
                // the primitive counts and flag are compared with !=; any single difference gives
                // false.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(this.uuid, voucher.uuid) || !kotlin.jvm.internal.Intrinsics.areEqual(this.details, voucher.details) || !kotlin.jvm.internal.Intrinsics.areEqual(this.name, voucher.name) || !kotlin.jvm.internal.Intrinsics.areEqual(this.saving, voucher.saving) || this.yearlyUse != voucher.yearlyUse || this.usableByMe != voucher.usableByMe || this.myRemainingUse != voucher.myRemainingUse || this.myUseCount != voucher.myUseCount) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public final int getYearlyUse() {
        return this.yearlyUse;
    }

    public final String getName() {
        return this.name;
    }

    public final String getUuid() {
        return this.uuid;
    }
}
