/*
 * Forwards to the fragment's own shareEvent method, adding no logic.
 */
package com.fenvora.fragments

internal fun shareEvent(fragment: EventDetailsFragment) {
    fragment.shareEvent()
}
