package com.fenvora.recyclerviews.friends;

import io.reactivex.functions.Consumer;

// Errors from the user lookup are ignored
final class FriendsErrorConsumer<T> implements Consumer<Throwable> {
    /**
     * A single shared instance; it holds no state.
     */
    public static final FriendsErrorConsumer INSTANCE = new FriendsErrorConsumer<>();

    @Override
    public final void accept(Throwable it) {
    }
}
