/*
 * Queues analytics events in local storage and uploads them in pages to a remote source. Each
 * piece of work runs on one private single-thread dispatcher. At construction the repository syncs
 * once and then collects its own shared flow. Each saved event is stored locally and then signals
 * that flow. After more than MAX_EVENT_PROCESS_COUNT signals, another sync runs.
 */
package com.zenvitec.bi.internal.data

import androidx.annotation.VisibleForTesting
import com.zenvitec.bi.NetworkBlocker
import com.zenvitec.bi.domain.EventsRepository
import com.zenvitec.bi.entity.Event
import com.zenvitec.bi.internal.data.model.mapper.EventDtoMapper
import com.zenvitec.bi.internal.data.model.mapper.EventEntityMapper
import com.zenvitec.bi.internal.data.source.event.EventsLocalDataSource
import com.zenvitec.bi.internal.data.source.event.EventsRemoteDataSource
import com.zenvitec.lib.BuzzLog
import java.util.concurrent.Executors
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class EventsRepositoryImpl(
    private val appId: String,
    private val localEventsDataSource: EventsLocalDataSource,
    private val remoteEventsDataSource: EventsRemoteDataSource,
    private val eventEntityMapper: EventEntityMapper,
    private val eventDTOMapper: EventDtoMapper,
    private val networkBlocker: NetworkBlocker
) : EventsRepository {

    enum class EventType {
        SaveEvent
    }

    private val eventFlow: MutableSharedFlow<EventType> = MutableSharedFlow()

    /**
     * One thread means the init coroutine, saveEvent and the collector never run at the same time,
     * so recentEventTypes and the paging loops need no locking.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    init {
        CoroutineScope(dispatcher).launch {
            try {
                val period = getStalePeriod()
                collectEventTypes(period)
            } catch (e: Exception) {
                BuzzLog.e(TAG, "subscribeEventProcessor error: $e")
            }
        }
    }

    private suspend fun collectEventTypes(period: Long) {
        syncEvents()

        // Collecting a shared flow never completes normally
        eventFlow.collect(EventTypeCollector(this))
    }

    /**
     * Stale events are purged before counting, so pages are sized only from the events that
     * remain.
     */
    private suspend fun syncEvents() {
        if (networkBlocker.isBlocked()) return

        val staleEventsCount = localEventsDataSource.getStaleEventsCount()
        deleteStaleEvent(staleEventsCount)

        val eventsCount = localEventsDataSource.getEventsCount()
        if (eventsCount <= EMPTY_COUNT) return

        val eventQueryLimit = localEventsDataSource.getEventQueryLimit()
        // For example, 450 events with a limit of 200 give ceil(2.25) = 3 pages, and each pass
        // fetches one more batch through getEvents.
        val pageCount = ceil(eventsCount.toDouble() / eventQueryLimit).toInt()
        for (i in 0 until pageCount) {
            val events = localEventsDataSource.getEvents()

            val eventDtoList = events.mapNotNull {
                eventDTOMapper.transform(it)
            }
            val sentEventIds = remoteEventsDataSource.saveEvents(appId, eventDtoList)
            // The whole fetched page is deleted whenever the remote returns any id at all, not
            // only the ids it returned.
            if (sentEventIds.isNotEmpty()) {
                localEventsDataSource.deleteEvents(events)
            }
        }
    }

    @VisibleForTesting
    internal val recentEventTypes = mutableListOf<EventType>()

    private fun getStalePeriod(): Long {
        return DATA_VALID_DURATION
    }

    /**
     * Rounds up with integers: 450 stale and a limit of 200 give 2 pages plus 1 for the remainder
     * of 50, so 3 calls; 0 stale gives no calls.
     */
    @VisibleForTesting
    suspend fun deleteStaleEvent(staleEventsCount: Int) {
        val eventQueryLimit = localEventsDataSource.getEventQueryLimit()
        var pageCount = staleEventsCount / eventQueryLimit
        if (staleEventsCount % eventQueryLimit != 0) {
            pageCount++
        }
        for (i in 0 until pageCount) {
            localEventsDataSource.deleteStaleEvents()
        }
    }

    /**
     * A null mapping still emits a signal, so it counts toward the sync threshold.
     */
    override fun saveEvent(event: Event) {
        CoroutineScope(dispatcher).launch {
            val eventEntity = eventEntityMapper.transform(event)
            eventEntity?.run {
                val eventEntityList = listOf(this)
                localEventsDataSource.saveEvents(eventEntityList)
            }
            // The flow has no buffer or replay, so this suspends until the collector takes the
            // value, and emissions made before collection starts are dropped.
            eventFlow.emit(EventType.SaveEvent)
        }
    }

    private class EventTypeCollector(private val eventsRepositoryImpl: EventsRepositoryImpl) :
        FlowCollector<EventType> {
        override suspend fun emit(value: EventType) = emitEventType(value)

        suspend fun emitEventType(type: EventType) {
            // The check is strictly greater than, so the 201st signal triggers a sync and then the
            // counter list is cleared.
            eventsRepositoryImpl.recentEventTypes.add(type)

            // Sync once enough events have piled up since the last sync
            if (eventsRepositoryImpl.recentEventTypes.size > MAX_EVENT_PROCESS_COUNT) {
                eventsRepositoryImpl.syncEvents()
                eventsRepositoryImpl.recentEventTypes.clear()
            }
        }
    }

    companion object {
        /**
         * 10 × 60 × 1000 = 600,000 ms, which is ten minutes.
         */
        private const val DATA_VALID_DURATION = 10 * 60 * 1000L
        private const val EMPTY_COUNT = 0
        private const val MAX_EVENT_PROCESS_COUNT = 200
        private const val TAG = "EventsRepositoryImpl"
    }
}
