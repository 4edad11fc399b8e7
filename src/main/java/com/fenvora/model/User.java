/*
 * Holds one user's profile, account flags, premium status, activity counters and friend list as a
 * mutable serializable value object. An instance comes from the full constructor or from copy,
 * copy$default or the no-argument copy, and all three lead to that constructor. Setters can later
 * replace some fields. equals, hashCode and toString each walk all 25 fields in declaration order,
 * so two users are equal only when every field matches. Because setters change fields that
 * hashCode reads, a user changed while it is a key in a hash-based set or map will no longer be
 * found under its new hash.
 */
package com.fenvora.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class User implements Serializable {

    private String uuid;
    /**
     * Has no getter or setter; only equals, hashCode, toString and the copy methods read it.
     */
    private String uuidSafe;

    private String firstName;
    private String lastName;

    private String gender;
    private String email;

    private String image;
    private String bio;

    private Date birthday;
    private Location2 location;

    /**
     * The flags are boxed Booleans, so each can be null as well as true or false, and equals
     * treats null as different from false.
     */
    private Boolean hasPassword;

    /**
     * The only field that the constructor and copy reject when null; every other reference field
     * may be null.
     */
    private ArrayList<String> socialConnections;

    private Boolean isBlocked;
    private String blockedReason;

    private Boolean allowNotifications;
    private Boolean allowEmails;

    private Boolean isPremium;
    private Date premiumUntil;

    private Integer organizedCount;
    private Integer joinedCount;

    private Boolean isStaff;

    /**
     * Counters and totals are boxed, so each may be null, and a null value adds 0 to hashCode like
     * any other null field.
     */
    private Integer rewards;
    private Double totalSaving;

    private Integer redeemedVouchers;
    /**
     * Unlike socialConnections, this is typed as List and may be null; a null list adds 0 to
     * hashCode.
     */
    private List<String> friends;

    /**
     * Stores each argument as given: the lists and Date objects are kept by reference, so later
     * changes the caller makes to them show through this user and through any copy that shares
     * them.
     */
    public User(String uuid, String uuidSafe, String firstName, String lastName, String gender, String email, String image, String bio, Date birthday, Location2 location, Boolean hasPassword, ArrayList<String> socialConnections, Boolean isBlocked, String blockedReason, Boolean allowNotifications, Boolean allowEmails, Boolean isPremium, Date premiumUntil, Integer organizedCount, Integer joinedCount, Boolean isStaff, Integer rewards, Double totalSaving, Integer redeemedVouchers, List<String> friends) {
        // Throws before any field is assigned when socialConnections is null, so no half-filled
        // user is produced.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(socialConnections, "socialConnections");
        this.uuid = uuid;
        this.uuidSafe = uuidSafe;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.email = email;
        this.image = image;
        this.bio = bio;
        this.birthday = birthday;
        this.location = location;
        this.hasPassword = hasPassword;
        this.socialConnections = socialConnections;
        this.isBlocked = isBlocked;
        this.blockedReason = blockedReason;
        this.allowNotifications = allowNotifications;
        this.allowEmails = allowEmails;
        this.isPremium = isPremium;
        this.premiumUntil = premiumUntil;
        this.organizedCount = organizedCount;
        this.joinedCount = joinedCount;
        this.isStaff = isStaff;
        this.rewards = rewards;
        this.totalSaving = totalSaving;
        this.redeemedVouchers = redeemedVouchers;
        this.friends = friends;
    }

    public final Boolean getAllowEmails() {
        return allowEmails;
    }

    /**
     * Like every setter below, this changes a field that equals and hashCode read, so the user's
     * hash changes with it.
     */
    public final void setLocation(Location2 location) {
        this.location = location;
    }

    public final void setAllowEmails(Boolean bool) {
        allowEmails = bool;
    }

    public final void setBio(String str) {
        bio = str;
    }

    public final void setBirthday(Date date) {
        birthday = date;
    }

    public final Boolean getAllowNotifications() {
        return allowNotifications;
    }

    public final void setAllowNotifications(Boolean bool) {
        allowNotifications = bool;
    }

    public final void setEmail(String str) {
        email = str;
    }

    public final String getBio() {
        return bio;
    }

    public final void setHasPassword(Boolean bool) {
        hasPassword = bool;
    }

    public final void setFirstName(String str) {
        firstName = str;
    }

    public final Date getBirthday() {
        return birthday;
    }

    public final void setGender(String str) {
        gender = str;
    }

    public final String getEmail() {
        return email;
    }

    public final void setLastName(String str) {
        lastName = str;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    /**
     * Returns the stored list itself, so adding or removing friends through it changes this user's
     * equality and hash.
     */
    public final List<String> getFriends() {
        return this.friends;
    }

    public final String getGender() {
        return this.gender;
    }

    public final String getImage() {
        return this.image;
    }

    public final Integer getJoinedCount() {
        return this.joinedCount;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final Location2 getLocation() {
        return this.location;
    }

    public final Integer getOrganizedCount() {
        return this.organizedCount;
    }

    public final Date getPremiumUntil() {
        return this.premiumUntil;
    }

    public final Integer getRedeemedVouchers() {
        return this.redeemedVouchers;
    }

    public final Integer getRewards() {
        return this.rewards;
    }

    public final Double getTotalSaving() {
        return this.totalSaving;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final Boolean getHasPassword() {
        return this.hasPassword;
    }

    /**
     * Returns the boxed flag, which may be null; unboxing it directly in a condition throws
     * NullPointerException when it is null.
     */
    public final Boolean isPremium() {
        return this.isPremium;
    }

    /**
     * Builds a new user from exactly the given values and applies the constructor's null check on
     * socialConnections; nothing is taken from this instance.
     */
    public final User copy(String uuid, String uuidSafe, String firstName, String lastName, String gender, String email, String image, String bio, Date birthday, Location2 location, Boolean hasPassword, ArrayList<String> socialConnections, Boolean isBlocked, String blockedReason, Boolean allowNotifications, Boolean allowEmails, Boolean isPremium, Date premiumUntil, Integer organizedCount, Integer joinedCount, Boolean isStaff, Integer rewards, Double totalSaving, Integer redeemedVouchers, List<String> friends) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(socialConnections, "socialConnections");
        return new User(uuid, uuidSafe, firstName, lastName, gender, email, image, bio, birthday, location, hasPassword, socialConnections, isBlocked, blockedReason, allowNotifications, allowEmails, isPremium, premiumUntil, organizedCount, joinedCount, isStaff, rewards, totalSaving, redeemedVouchers, friends);
    }

    // Each bit set in i keeps the given user's value for the matching field instead of the argument.
    public static User copy$default(User user, String uuid, String uuidSafe, String firstName, String lastName, String gender, String email, String image, String bio, Date birthday, Location2 location, Boolean hasPassword, ArrayList socialConnections, Boolean isBlocked, String blockedReason, Boolean allowNotifications, Boolean allowEmails, Boolean isPremium, Date premiumUntil, Integer organizedCount, Integer joinedCount, Boolean isStaff, Integer rewards, Double totalSaving, Integer redeemedVouchers, List friends, int i, Object obj) {
        // For example, i = 36 sets bits 4 and 32, so the result keeps this user's firstName and
        // email and takes the other 23 fields from the arguments; i = 0 uses every argument, and i
        // = 33554431, with all 25 bits set, reproduces the user.
        return user.copy((i & 1) != 0 ? user.uuid : uuid, (i & 2) != 0 ? user.uuidSafe : uuidSafe, (i & 4) != 0 ? user.firstName : firstName, (i & 8) != 0 ? user.lastName : lastName, (i & 16) != 0 ? user.gender : gender, (i & 32) != 0 ? user.email : email, (i & 64) != 0 ? user.image : image, (i & 128) != 0 ? user.bio : bio, (i & 256) != 0 ? user.birthday : birthday, (i & 512) != 0 ? user.location : location, (i & 1024) != 0 ? user.hasPassword : hasPassword, (i & 2048) != 0 ? user.socialConnections : socialConnections, (i & 4096) != 0 ? user.isBlocked : isBlocked, (i & 8192) != 0 ? user.blockedReason : blockedReason, (i & 16384) != 0 ? user.allowNotifications : allowNotifications, (i & 32768) != 0 ? user.allowEmails : allowEmails, (i & 65536) != 0 ? user.isPremium : isPremium, (i & 131072) != 0 ? user.premiumUntil : premiumUntil, (i & 262144) != 0 ? user.organizedCount : organizedCount, (i & 524288) != 0 ? user.joinedCount : joinedCount, (i & 1048576) != 0 ? user.isStaff : isStaff, (i & 2097152) != 0 ? user.rewards : rewards, (i & 4194304) != 0 ? user.totalSaving : totalSaving, (i & 8388608) != 0 ? user.redeemedVouchers : redeemedVouchers, (i & 16777216) != 0 ? user.friends : friends);
    }

    // Same values as this user; lists are shared, as with copy.
    public final User copy() {
        return copy(uuid, uuidSafe, firstName, lastName, gender, email, image, bio, birthday, location, hasPassword, socialConnections, isBlocked, blockedReason, allowNotifications, allowEmails, isPremium, premiumUntil, organizedCount, joinedCount, isStaff, rewards, totalSaving, redeemedVouchers, friends);
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, email and bio included; null fields print as
        // null and lists use their own toString.
        return "User(uuid=" + this.uuid + ", uuidSafe=" + this.uuidSafe + ", firstName=" + this.firstName + ", lastName=" + this.lastName + ", gender=" + this.gender + ", email=" + this.email + ", image=" + this.image + ", bio=" + this.bio + ", birthday=" + this.birthday + ", location=" + this.location + ", hasPassword=" + this.hasPassword + ", socialConnections=" + this.socialConnections + ", isBlocked=" + this.isBlocked + ", blockedReason=" + this.blockedReason + ", allowNotifications=" + this.allowNotifications + ", allowEmails=" + this.allowEmails + ", isPremium=" + this.isPremium + ", premiumUntil=" + this.premiumUntil + ", organizedCount=" + this.organizedCount + ", joinedCount=" + this.joinedCount + ", isStaff=" + this.isStaff + ", rewards=" + this.rewards + ", totalSaving=" + this.totalSaving + ", redeemedVouchers=" + this.redeemedVouchers + ", friends=" + this.friends + ")";
    }

    @Override
    public int hashCode() {
        String uuid = this.uuid;
        int i = 0;
        // Each field's hash, or 0 when it is null, is added and the running total is multiplied by
        // 31, with int overflow wrapping silently; a user whose 25 fields are all null hashes to
        // 0.
        int result = (uuid != null ? uuid.hashCode() : 0) * 31;
        String uuidSafe = this.uuidSafe;
        result = (result + (uuidSafe != null ? uuidSafe.hashCode() : 0)) * 31;
        String firstName = this.firstName;
        result = (result + (firstName != null ? firstName.hashCode() : 0)) * 31;
        String lastName = this.lastName;
        result = (result + (lastName != null ? lastName.hashCode() : 0)) * 31;
        String gender = this.gender;
        result = (result + (gender != null ? gender.hashCode() : 0)) * 31;
        String email = this.email;
        result = (result + (email != null ? email.hashCode() : 0)) * 31;
        String image = this.image;
        result = (result + (image != null ? image.hashCode() : 0)) * 31;
        String bio = this.bio;
        result = (result + (bio != null ? bio.hashCode() : 0)) * 31;
        Date birthday = this.birthday;
        result = (result + (birthday != null ? birthday.hashCode() : 0)) * 31;
        Location2 location = this.location;
        result = (result + (location != null ? location.hashCode() : 0)) * 31;
        Boolean hasPassword = this.hasPassword;
        result = (result + (hasPassword != null ? hasPassword.hashCode() : 0)) * 31;
        ArrayList<String> socialConnections = this.socialConnections;
        result = (result + (socialConnections != null ? socialConnections.hashCode() : 0)) * 31;
        Boolean isBlocked = this.isBlocked;
        result = (result + (isBlocked != null ? isBlocked.hashCode() : 0)) * 31;
        String blockedReason = this.blockedReason;
        result = (result + (blockedReason != null ? blockedReason.hashCode() : 0)) * 31;
        Boolean allowNotifications = this.allowNotifications;
        result = (result + (allowNotifications != null ? allowNotifications.hashCode() : 0)) * 31;
        Boolean allowEmails = this.allowEmails;
        result = (result + (allowEmails != null ? allowEmails.hashCode() : 0)) * 31;
        Boolean isPremium = this.isPremium;
        result = (result + (isPremium != null ? isPremium.hashCode() : 0)) * 31;
        Date premiumUntil = this.premiumUntil;
        result = (result + (premiumUntil != null ? premiumUntil.hashCode() : 0)) * 31;
        Integer organizedCount = this.organizedCount;
        result = (result + (organizedCount != null ? organizedCount.hashCode() : 0)) * 31;
        Integer joinedCount = this.joinedCount;
        result = (result + (joinedCount != null ? joinedCount.hashCode() : 0)) * 31;
        Boolean isStaff = this.isStaff;
        result = (result + (isStaff != null ? isStaff.hashCode() : 0)) * 31;
        Integer rewards = this.rewards;
        result = (result + (rewards != null ? rewards.hashCode() : 0)) * 31;
        Double totalSaving = this.totalSaving;
        result = (result + (totalSaving != null ? totalSaving.hashCode() : 0)) * 31;
        Integer redeemedVouchers = this.redeemedVouchers;
        result = (result + (redeemedVouchers != null ? redeemedVouchers.hashCode() : 0)) * 31;
        // friends is the last term, so it is added without the trailing multiply by 31; i stays 0
        // when the list is null.
        List<String> list = this.friends;
        if (list != null) {
            i = list.hashCode();
        }
        return result + i;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is equal without comparing fields; a null or non-User argument fails
        // the instanceof test and gives false.
        if (this != obj) {
            if (obj instanceof User) {
                User user = (User) obj;
                // Intrinsics.areEqual counts two nulls as equal and otherwise calls equals on the
                // first value, so lists match element by element and Dates by time; the chain
                // stops at the first differing field.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(this.uuid, user.uuid) || !kotlin.jvm.internal.Intrinsics.areEqual(this.uuidSafe, user.uuidSafe) || !kotlin.jvm.internal.Intrinsics.areEqual(this.firstName, user.firstName) || !kotlin.jvm.internal.Intrinsics.areEqual(this.lastName, user.lastName) || !kotlin.jvm.internal.Intrinsics.areEqual(this.gender, user.gender) || !kotlin.jvm.internal.Intrinsics.areEqual(this.email, user.email) || !kotlin.jvm.internal.Intrinsics.areEqual(this.image, user.image) || !kotlin.jvm.internal.Intrinsics.areEqual(this.bio, user.bio) || !kotlin.jvm.internal.Intrinsics.areEqual(this.birthday, user.birthday) || !kotlin.jvm.internal.Intrinsics.areEqual(this.location, user.location) || !kotlin.jvm.internal.Intrinsics.areEqual(this.hasPassword, user.hasPassword) || !kotlin.jvm.internal.Intrinsics.areEqual(this.socialConnections, user.socialConnections) || !kotlin.jvm.internal.Intrinsics.areEqual(this.isBlocked, user.isBlocked) || !kotlin.jvm.internal.Intrinsics.areEqual(this.blockedReason, user.blockedReason) || !kotlin.jvm.internal.Intrinsics.areEqual(this.allowNotifications, user.allowNotifications) || !kotlin.jvm.internal.Intrinsics.areEqual(this.allowEmails, user.allowEmails) || !kotlin.jvm.internal.Intrinsics.areEqual(this.isPremium, user.isPremium) || !kotlin.jvm.internal.Intrinsics.areEqual(this.premiumUntil, user.premiumUntil) || !kotlin.jvm.internal.Intrinsics.areEqual(this.organizedCount, user.organizedCount) || !kotlin.jvm.internal.Intrinsics.areEqual(this.joinedCount, user.joinedCount) || !kotlin.jvm.internal.Intrinsics.areEqual(this.isStaff, user.isStaff) || !kotlin.jvm.internal.Intrinsics.areEqual(this.rewards, user.rewards) || !kotlin.jvm.internal.Intrinsics.areEqual(this.totalSaving, user.totalSaving) || !kotlin.jvm.internal.Intrinsics.areEqual(this.redeemedVouchers, user.redeemedVouchers) || !kotlin.jvm.internal.Intrinsics.areEqual(this.friends, user.friends)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }
}
