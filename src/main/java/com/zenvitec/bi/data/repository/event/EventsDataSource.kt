/*
 * Contract for both the local store and the remote uploader: Rx calls to save, read, count and
 * delete event rows. The repository treats the collection that saveEvents emits as the rows to
 * delete locally.
 */
package com.zenvitec.bi.data.repository.event

import com.zenvitec.bi.data.model.EventData
import io.reactivex.Completable
import io.reactivex.Single

interface EventsDataSource {
    fun saveEvents(events: Collection<EventData>): Single<Collection<EventData>>
    fun getEvents(): Single<List<EventData>>
    fun getEventsCount(): Single<Int>
    fun getEventQueryLimit(): Int
    fun deleteEvents(events: Collection<EventData>): Completable
    fun deleteStaleEvents(): Completable
    interface OnEventsSavedListener {
        fun onEventsSaved(events: Collection<EventData>)
        fun onFailure(throwable: Throwable)
    }
}
