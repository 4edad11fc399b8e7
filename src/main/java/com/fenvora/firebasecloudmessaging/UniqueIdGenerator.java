/*
 * Hands out int ids from one static atomic counter, so concurrent callers get distinct values
 * until the counter overflows and wraps.
 */
package com.fenvora.firebasecloudmessaging;

import java.util.concurrent.atomic.AtomicInteger;

public final class UniqueIdGenerator {
    public static final UniqueIdGenerator INSTANCE = new UniqueIdGenerator();
    private static final AtomicInteger counter = new AtomicInteger(0);

    private UniqueIdGenerator() { }

    // Returns a process-wide increasing id, starting at 1.
    public static int nextId() {
        return counter.incrementAndGet();
    }
}
