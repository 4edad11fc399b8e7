package com.fenvora.fragments

/**
 * Not a suspend function: it calls shareEvent directly on the caller's thread.
 */
internal fun refreshCoroutine(fragment: EventDetailsFragment) {
    fragment.shareEvent()
}
