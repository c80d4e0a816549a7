/*
 * Room-backed EventsDataSource. Writes pass through the EventFilter before insert, while reads and
 * the count cover only events newer than 24 hours before the call. Each DAO call is subscribed on
 * the IO scheduler, so database work runs there.
 */
package com.zenvitec.bi.data.repository.event.local

import com.zenvitec.bi.data.filter.EventFilter
import com.zenvitec.bi.data.model.EventData
import com.zenvitec.bi.data.repository.event.EventsDataSource
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class EventsLocalDataSource(
    private val dao: EventsDao,
    private val eventFilter: EventFilter
) : EventsDataSource {
    companion object {
        const val TAG = "EventsLocalDataSource"
        // Maximum number of events read per query
        const val MAX_EVENTS_COUNT = 900
    }

    /**
     * Inserts only what filterOut returns, but emits the whole input collection, so the result
     * does not show which events were dropped.
     */
    override fun saveEvents(events: Collection<EventData>): Single<Collection<EventData>> {
        return dao.insertEvent(eventFilter.filterOut(events))
            .subscribeOn(Schedulers.io())
            .toSingle { events }
    }

    override fun deleteEvents(events: Collection<EventData>): Completable {
        return dao.deleteEvents(
            events.map { it.id }
        ).subscribeOn(Schedulers.io())
    }

    override fun deleteStaleEvents(): Completable {
        // 24*60*60*1000 = 86,400,000 ms, which fits in Int before widening to Long.
        val millisecondsForADay: Long = 24 * 60 * 60 * 1000
        // A row exactly on the bound survives, because the DAO deletes only created_at strictly
        // below it.
        val upperBound = System.currentTimeMillis() - millisecondsForADay
        return dao.deleteEventsTo(upperBound)
            .subscribeOn(Schedulers.io())
    }

    override fun getEvents(): Single<List<EventData>> {
        val millisecondsForADay: Long = 24 * 60 * 60 * 1000
        // Example: at now = 100,000,000 the bound is 13,600,000, and at most 900 rows with
        // created_at above it are returned.
        val lowerBound = System.currentTimeMillis() - millisecondsForADay
        return dao.getEvents(lowerBound, getEventQueryLimit())
            .subscribeOn(Schedulers.io())
    }

    override fun getEventsCount(): Single<Int> {
        val millisecondsForADay: Long = 24 * 60 * 60 * 1000
        val lowerBound = System.currentTimeMillis() - millisecondsForADay
        return dao.getEventsCount(lowerBound)
            .subscribeOn(Schedulers.io())
    }

    override fun getEventQueryLimit(): Int = MAX_EVENTS_COUNT
}
