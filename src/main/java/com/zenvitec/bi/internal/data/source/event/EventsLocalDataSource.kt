/*
 * Declares the local event store: it saves, reads and counts recent events, deletes given or stale
 * ones, and reports the per-query row limit.
 */
package com.zenvitec.bi.internal.data.source.event

import com.zenvitec.bi.internal.data.model.event.EventEntity

internal interface EventsLocalDataSource {
    fun getEventQueryLimit(): Int

    suspend fun saveEvents(events: Collection<EventEntity>): Collection<EventEntity>

    suspend fun deleteEvents(events: Collection<EventEntity>)

    suspend fun deleteStaleEvents()

    suspend fun getStaleEventsCount(): Int

    suspend fun getEvents(): Collection<EventEntity>

    suspend fun getEventsCount(): Int
}
