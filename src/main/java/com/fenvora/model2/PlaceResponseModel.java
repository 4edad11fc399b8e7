/*
 * Wraps a place lookup result and its status string, with equality, hashing and a string form
 * built from both fields.
 */
package com.fenvora.model2;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class PlaceResponseModel implements Serializable {

    private PlaceResult result;

    private String status;

    public final PlaceResult getResult() {
        return this.result;
    }

    @Override
    public boolean equals(Object object) {
        if (this != object) {
            if (object instanceof PlaceResponseModel) {
                PlaceResponseModel placeResponseModel = (PlaceResponseModel)object;
                // areEqual is null-safe. PlaceResult compares by identity, so two responses match
                // only when they share one result instance, or both lack one, and their statuses
                // are equal.
                if (Intrinsics.areEqual(result, placeResponseModel.result) && Intrinsics.areEqual(status, placeResponseModel.status)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        PlaceResult placeResult = result;
        // Hash is 31 * hash(result) + hash(status), with 0 for null, so both fields null gives 0.
        int i = (placeResult != null ? placeResult.hashCode() : 0) * 31;
        String status = this.status;
        return i + (status != null ? status.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "PlaceResponseModel(result=" + this.result + ", status=" + this.status + ")";
    }
}
