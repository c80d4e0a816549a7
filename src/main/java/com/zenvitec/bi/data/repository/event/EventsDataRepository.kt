/*
 * Queues events locally and uploads them in batches. saveEvent stores a mapped row, then signals a
 * serialized processor. The subscription started in init groups those signals by time or count,
 * prunes stale rows, and uploads the remaining rows page by page. The remote source reports which
 * rows it accepted, and those are then deleted locally.
 */
package com.zenvitec.bi.data.repository.event

import android.annotation.SuppressLint
import com.zenvitec.bi.data.model.mapper.EventDataEntityMapper
import com.zenvitec.bi.data.repository.app.AppInfoHolder
import com.zenvitec.bi.domain.EventsRepository
import com.zenvitec.bi.entity.Event
import com.zenvitec.lib.BuzzLog
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class EventsDataRepository(
        private val localDataSource: EventsDataSource,
        private val remoteDataSource: EventsDataSource,
        private val mapper: EventDataEntityMapper,
        private val appInfoHolder: AppInfoHolder,
        instanceName: String) : EventsRepository {

    /**
     * Serialized so that success callbacks from concurrent saveEvent calls can emit into the
     * processor at the same time.
     */
    private val eventProcessor = PublishProcessor.create<EventType>().toSerialized()

    enum class EventType {
        SaveEvent
    }

    /**
     * Runs on the io scheduler so the blocking calls stay off the caller's thread. The buffer
     * emits every period, even with an empty list, or sooner once 500 signals arrive. Each
     * emission prunes stale rows, counts what remains, and uploads only if the count is positive.
     * retry resubscribes after any error, so later signals are still handled.
     */
    private fun subscribeToEventQueue(period: Long): Disposable {
        return eventProcessor
                .observeOn(Schedulers.io())
                .buffer(period, TimeUnit.MILLISECONDS, FLUSH_EVENT_BATCH_SIZE_THRESHOLD)
                .map<Any> { localDataSource.deleteStaleEvents().blockingAwait() }
                .map { localDataSource.getEventsCount().blockingGet() }
                .filter(PositiveCountFilter)
                .concatMap(BatchUploadFunction(this))
                .retry()
                .subscribe(Consumer { }, Consumer { })
    }

    private val flushPeriod: Long
        get() = appInfoHolder.appInfo?.let {
            // Server period in seconds, clamped to between 10 minutes and 3 hours. A period of 60
            // gives 60000 ms, which is raised to 600000; a period of 3600 gives 3600000 ms, which
            // is unchanged. It is read once, when init subscribes.
            Math.min(Math.max(MIN_FLUSH_TIME_MILLIS, it.period * 1000L), MAX_FLUSH_TIME_MILLIS)
        } ?: MIN_FLUSH_TIME_MILLIS

    init {
        subscribeToEventQueue(flushPeriod)
    }

    override fun saveEvent(event: Event) {
        // A null mapping result skips both the local save and the signal.
        mapper.transform(event)?.let {
            localDataSource.saveEvents(setOf(it))
                    .subscribe({
                        eventProcessor.onNext(EventType.SaveEvent)
                    }, {
                        BuzzLog.w("EventsDataRepository", "Failed to save the event.", it)
                    })
        }
    }

    private object PositiveCountFilter : Predicate<Int> {
        override fun test(count: Int): Boolean {
            return count > 0
        }
    }

    // Uploads stored events page by page and removes the sent ones locally
    private class BatchUploadFunction(private val repository: EventsDataRepository) : Function<Int, Publisher<*>> {
        override fun apply(eventsCount: Int): Flowable<*> {
            // Number of pages at the query limit, plus one; 250 events with a limit of 100 gives
            // 3. getEvents takes no offset, so each next page relies on the previous sent rows
            // having been deleted.
            val count = eventsCount / repository.localDataSource.getEventQueryLimit() + 1
            return Flowable.range(0, count)
                    .map { repository.localDataSource.getEvents().blockingGet() }
                    .map { eventList -> repository.remoteDataSource.saveEvents(eventList).blockingGet() }
                    .map { sentEventList -> repository.localDataSource.deleteEvents(sentEventList).blockingAwait() }
        }
    }

    companion object {
        private const val MIN_FLUSH_TIME_MILLIS = (1000 * 60 * 10).toLong() // 10m
        private const val MAX_FLUSH_TIME_MILLIS = (1000 * 60 * 60 * 3).toLong() // 3h
        private const val FLUSH_EVENT_BATCH_SIZE_THRESHOLD = 500
    }
}
