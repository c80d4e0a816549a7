/*
 * Backs the local event store with the DAO and splits recent from stale events at a cutoff 24
 * hours before the current clock. Saving passes events through the EventFilter first. The 300-row
 * limit caps both reads and each stale deletion.
 */
package com.zenvitec.bi.internal.data.source.event.local

import com.zenvitec.bi.internal.data.filter.EventFilter
import com.zenvitec.bi.internal.data.model.event.EventEntity
import com.zenvitec.bi.internal.data.source.event.EventsLocalDataSource

internal class EventsLocalDataSourceImpl(
    private val dao: EventsDao,
    private val eventFilter: EventFilter
) : EventsLocalDataSource {

    companion object {
        const val TAG = "EventsLocalDataSource"
        const val MAX_EVENTS_COUNT = 300
    }

    override fun getEventQueryLimit(): Int = MAX_EVENTS_COUNT

    override suspend fun saveEvents(events: Collection<EventEntity>): Collection<EventEntity> {
        // Only events that survive filterOut are written, but the caller gets back the full input
        // collection.
        dao.insertEvent(eventFilter.filterOut(events))
        return events
    }

    override suspend fun deleteEvents(events: Collection<EventEntity>) {
        dao.deleteEvents(events.map { it.id })
    }

    override suspend fun deleteStaleEvents() {
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, so with the clock at 100,000,000 ms the cutoff is
        // 13,600,000.
        val nDaysAgo = System.currentTimeMillis() - (24 * 60 * 60 * 1000)
        dao.deleteStaleEvents(nDaysAgo, getEventQueryLimit())
    }

    override suspend fun getStaleEventsCount(): Int {
        val nDaysAgo = System.currentTimeMillis() - (24 * 60 * 60 * 1000)
        return dao.getStaleEventsCount(nDaysAgo)
    }

    override suspend fun getEvents(): List<EventEntity> {
        val nDaysAgo = System.currentTimeMillis() - (24 * 60 * 60 * 1000)
        return dao.getEvents(nDaysAgo, MAX_EVENTS_COUNT)
    }

    override suspend fun getEventsCount(): Int {
        val nDaysAgo = System.currentTimeMillis() - (24 * 60 * 60 * 1000)
        return dao.getEventsCount(nDaysAgo)
    }
}
