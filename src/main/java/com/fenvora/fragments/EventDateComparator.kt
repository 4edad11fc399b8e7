/*
 * Orders events by ascending date; compareValues puts null dates first.
 */
package com.fenvora.fragments

import com.fenvora.model.Event

class EventDateComparator : Comparator<Event> {
    override fun compare(o1: Event, o2: Event): Int {
        return compareValues(o1.date, o2.date)
    }
}
