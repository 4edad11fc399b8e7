// Stand-in for Places compat (com.google.android.libraries.places.compat), which no registry serves here.
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

/** A place picked in PlaceAutocomplete. getPriceLevel is -1 when unknown. */
public interface Place {
    String getId();

    CharSequence getName();

    CharSequence getAddress();

    CharSequence getPhoneNumber();

    int getPriceLevel();

    LatLng getLatLng();
}
