// Stand-in for PlaceHolderView (com.mindorks.placeholderview), which no registry serves here.
package com.mindorks.placeholderview;

/** Looks of a swipe stack (padding, swipe messages); the app sets none of them. */
public class SwipeDecor {
}
