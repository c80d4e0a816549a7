/*
 * Removes events whose type appears in a replaceable set of blocked types; filterOut reads
 * whatever set the last non-empty update installed.
 */
package com.zenvitec.bi.internal.data.filter

import com.zenvitec.bi.internal.data.model.event.EventEntity

internal class EventFilter {

    private var filteringWords: Set<String> = HashSet()

    fun updateFilteringWords(words: Collection<String>) {
        // Empty input keeps the old set, so the blocked types can't be cleared this way.
        if (words.isEmpty()) return
        HashSet<String>().apply {
            words.forEach {
                add(it)
            }
            filteringWords = this
        }
    }

    fun filterOut(events: Collection<EventEntity>): Collection<EventEntity> {
        val collection = ArrayList<EventEntity>()
        for (event in events) {
            if (event.type !in filteringWords) {
                collection.add(event)
            }
        }
        return collection
    }

    companion object {
        private const val TAG = "EventFilter"
    }
}
