package com.facebook.h0;

import android.content.Context;

import com.facebook.o;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Groups entries under a_2 keys; every method locks on this instance.
 */
class d_2 {

    private final HashMap<a_2, l> a = new HashMap<>();

    public d_2() {
    }

    /**
     * Creates and stores a new bucket the first time a key is seen, so callers never get null
     * here.
     */
    private synchronized l b(a_2 key) {
        l existing = this.a.get(key);
        l result;
        if(existing == null) {
            Context context = o.d();
            result = new l(com.facebook.internal.a_2.d(context), g_2.a(context));
            this.a.put(key, result);
        } else {
            result = existing;
        }

        return result;
    }

    /**
     * Sums a() over all buckets; an empty map gives 0.
     */
    public synchronized int a() {
        int total = 0;

        int count;
        for(Iterator<l> iterator = this.a.values().iterator(); iterator.hasNext(); total += count) {
            count = iterator.next().a();
        }

        return total;
    }

    /**
     * Returns null for a key that was never added.
     */
    public synchronized l a(a_2 key) {
        return this.a.get(key);
    }

    public synchronized void a(a_2 key, c_2 entry) {
        l bucket = this.b(key);
        bucket.a(entry);
    }

    public synchronized void a(k source) {
        // A null source leaves the map unchanged.
        if(source == null) {
            return;
        }

        Iterator<a_2> keys = source.a().iterator();

        while(keys.hasNext()) {
            a_2 key = keys.next();
            l bucket = this.b(key);
            Iterator<c_2> entries = source.b(key).iterator();

            while(entries.hasNext()) {
                c_2 entry = entries.next();
                bucket.a(entry);
            }
        }

    }

    /**
     * Returns the map's own key view, not a copy, so later additions show up in it.
     */
    public synchronized Set<a_2> b() {
        return this.a.keySet();
    }
}
