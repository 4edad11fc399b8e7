/*
 * Plain holder that Firebase fills by reflection through the public no-argument constructor and
 * setters, while the four-argument constructor lets code build one directly.
 */
package com.fenvora.db;

import androidx.annotation.Keep;

import com.google.firebase.database.IgnoreExtraProperties;

import kotlin.jvm.internal.Intrinsics;

/**
 * Model parsed from Firebase values, holding the current and mandatory Android app versions,
 * the Play Store URL and whether the Android app is available.
 */

@IgnoreExtraProperties
@Keep
public final class CheckVersionModel {
    /**
     * Fields are boxed so a key missing from the snapshot leaves the value null rather than false
     * or 0; callers must check for null before unboxing.
     */
    private Boolean android_app_available;
    private Long android_current_version;
    private Long android_mandatory_version;
    private String playstore_url;

    public CheckVersionModel() {
    }

    /**
     * playstore_url is rejected when null; the two versions may be null, and the primitive flag is
     * boxed into android_app_available.
     */
    public CheckVersionModel(Long android_current_version, Long android_mandatory_version, String playstore_url, boolean android_app_available) {
        Intrinsics.checkParameterIsNotNull(playstore_url, "playstore_url");

        this.android_current_version = android_current_version;
        this.android_mandatory_version = android_mandatory_version;
        this.playstore_url = playstore_url;
        this.android_app_available = android_app_available;
    }

    public final Boolean getAndroid_app_available() {
        return this.android_app_available;
    }

    public final Long getAndroid_current_version() {
        return this.android_current_version;
    }

    public final Long getAndroid_mandatory_version() {
        return this.android_mandatory_version;
    }

    public final String getPlaystore_url() {
        return this.playstore_url;
    }

    public final void setAndroid_app_available(Boolean android_app_available) {
        this.android_app_available = android_app_available;
    }

    public final void setAndroid_current_version(Long android_current_version) {
        this.android_current_version = android_current_version;
    }

    public final void setAndroid_mandatory_version(Long android_mandatory_version) {
        this.android_mandatory_version = android_mandatory_version;
    }

    /**
     * Unlike the constructor, this accepts null, and the no-argument constructor leaves the field
     * null until it is set.
     */
    public final void setPlaystore_url(String playstore_url) {

        this.playstore_url = playstore_url;
    }
}
