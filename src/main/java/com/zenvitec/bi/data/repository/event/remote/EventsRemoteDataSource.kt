/*
 * Sends events to a server through Volley. saveEvents filters the events, builds a JSON body from
 * the mapper, the app info and extra params, and queues a POST, wrapping Volley's asynchronous
 * callbacks in an RxJava Single. A successful response passes its event_type_filter array to the
 * EventFilter, which this and any other holder of that instance use on later saves. Read and
 * delete operations throw instead of returning, and the reported query limit is unbounded.
 */
package com.zenvitec.bi.data.repository.event.remote

import androidx.annotation.VisibleForTesting
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.zenvitec.bi.data.filter.EventFilter
import com.zenvitec.bi.data.model.EventData
import com.zenvitec.bi.data.model.mapper.EventDataJsonMapper
import com.zenvitec.bi.data.repository.app.AppInfoHolder
import com.zenvitec.bi.data.repository.event.EventsDataSource
import com.zenvitec.bi.data.repository.event.EventsDataSource.OnEventsSavedListener
import io.reactivex.Completable
import io.reactivex.Single
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * DataSource for remote server
 * @property requestQueue volley request queue
 * @property urlBuilder builds target for serve receive events
 * @property headersBuilder header builder for serve receives events
 * @property paramsBuilder builds params for serve receives events
 * @property appInfoHolder builds appId and guid for serve receives events
 */
class EventsRemoteDataSource @VisibleForTesting constructor(
    private val requestQueue: RequestQueue,
    private val urlBuilder: UrlBuilder,
    private val headersBuilder: HeadersBuilder,
    private val paramsBuilder: ParamsBuilder,
    private val appInfoHolder: AppInfoHolder,
    private val mapper: EventDataJsonMapper,
    private val eventFilter: EventFilter
) : EventsDataSource {
    /**
     * Supplies a new EventDataJsonMapper, so only the primary constructor lets a mapper be passed
     * in.
     */
    constructor(
        requestQueue: RequestQueue,
        urlBuilder: UrlBuilder,
        headersBuilder: HeadersBuilder,
        paramsBuilder: ParamsBuilder,
        appInfoHolder: AppInfoHolder,
        eventFilter: EventFilter
    ) : this(
        requestQueue,
        urlBuilder,
        headersBuilder,
        paramsBuilder,
        appInfoHolder,
        EventDataJsonMapper(),
        eventFilter
    )

    /**
     * Returns null if any put throws JSONException, so saveEvents fails the Single rather than
     * posting a partial body.
     */
    private fun buildRequestBody(events: Collection<EventData>): JSONObject? {
        val appInfo = appInfoHolder.getAppInfo()
        var body: JSONObject? = JSONObject()
        try {
            body?.put("events", mapper.transform(events))
            body?.put("version", paramsBuilder.getVersion())
            body?.put("timestamp", formatTimestamp())
            // app_id and guid are left out of the body when getAppInfo returns null.
            appInfo?.let {
                body?.put("app_id", it.appId)
                body?.put("guid", it.eventGuid)
            }
            val params = paramsBuilder.build()
            // These keys are put last, so a param named "events", "version", "timestamp", "app_id"
            // or "guid" overwrites the value set above.
            for (key in params.keys) {
                body?.put(key, params.get(key))
            }
        } catch (e: JSONException) {
            body = null
        }
        return body
    }

    private fun postEvents(
        events: Collection<EventData>,
        body: JSONObject,
        listener: OnEventsSavedListener
    ) {
        // The request is only queued here; both listeners run later, on the queue's response
        // delivery thread.
        val request: Request<JSONObject> = EventsPostRequest(
            urlBuilder.getUrl(),
            headersBuilder.getHeaders(appInfoHolder.getAppInfo()),
            body,
            Response.Listener<JSONObject> { response ->
                eventFilter.updateFilteringWords(response.optJSONArray("event_type_filter"))
                // Reports the events collection passed in, which is the unfiltered input from
                // saveEvents, not the filtered set that was posted.
                listener.onEventsSaved(events)
            },
            Response.ErrorListener { error -> listener.onFailure(error) }
        )
        requestQueue.add(request)
    }

    private fun formatTimestamp(): String {
        // The pattern gives second precision with a literal Z suffix, and setting UTC makes that
        // suffix match the formatted time.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date())
    }

    override fun saveEvents(events: Collection<EventData>): Single<Collection<EventData>> {
        // Nothing is built or sent until subscription, and each subscription builds and posts a
        // new request.
        return Single.create<Collection<EventData>> { emitter ->
            val body: JSONObject? = buildRequestBody(eventFilter.filterOut(events))
            if (body != null) {
                postEvents(events, body, object : OnEventsSavedListener {
                    override fun onEventsSaved(events: Collection<EventData>) {
                        emitter.onSuccess(events)
                    }

                    override fun onFailure(throwable: Throwable) {
                        emitter.onError(throwable)
                    }
                })
            } else {
                // Fails the Single without queuing any request when the body could not be built.
                emitter.onError(IllegalStateException("Building request body is failure"))
            }
        }
    }

    override fun deleteEvents(events: Collection<EventData>): Completable {
        // Throws at call time instead of returning a failing Completable, so the exception reaches
        // the caller directly, not through Rx error handling.
        throw RuntimeException("Deleting events is not implemented.")
    }

    override fun deleteStaleEvents(): Completable {
        throw RuntimeException("Deleting events is not implemented.")
    }

    override fun getEvents(): Single<List<EventData>> {
        throw RuntimeException("Fetching events is not implemented.")
    }

    override fun getEventsCount(): Single<Int> {
        throw RuntimeException("Fetching events count is not implemented.")
    }

    override fun getEventQueryLimit(): Int {
        // Reports no batch cap, unlike the local source, which reads at most 900 events per query.
        return Integer.MAX_VALUE
    }
}
