package com.fenvora.recyclerviews.friends;

import io.reactivex.functions.Consumer;

// Errors from the user lookup are ignored
final class PendingRequestsErrorConsumer<T> implements Consumer<Throwable> {
    /**
     * A single shared instance; it holds no state.
     */
    public static final PendingRequestsErrorConsumer INSTANCE = new PendingRequestsErrorConsumer<>();

    @Override
    public final void accept(Throwable it) {
    }
}
