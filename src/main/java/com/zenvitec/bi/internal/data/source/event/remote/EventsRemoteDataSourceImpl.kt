/*
 * Uploads events to the remote endpoint as one JSON body and applies the server's event-type
 * filter from the reply. Each call builds a Retrofit service for eventsUrl with the current
 * headers. It then combines the events with the builder parameters and posts the result under
 * appId.
 */
package com.zenvitec.bi.internal.data.source.event.remote

import com.zenvitec.bi.HeadersBuilder
import com.zenvitec.bi.ParamsBuilder
import com.zenvitec.bi.internal.RetrofitHelper
import com.zenvitec.bi.internal.data.filter.EventFilter
import com.zenvitec.bi.internal.data.model.event.EventDto
import com.zenvitec.bi.internal.data.source.event.EventsRemoteDataSource
import com.zenvitec.bi.internal.infrastructure.EventsService
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class EventsRemoteDataSourceImpl(
    private val headersBuilder: HeadersBuilder,
    private val paramsBuilder: ParamsBuilder,
    private val eventFilter: EventFilter,
    private val eventsUrl: String
) : EventsRemoteDataSource {

    private fun buildRequestBody(appId: String, events: Collection<EventDto>): JsonObject {
        val data: MutableMap<String, Any> = mutableMapOf(
            "events" to events.toList(),
            "timestamp" to currentTimestamp(),
            "app_id" to appId,
            "version" to paramsBuilder.version
        )
        // Builder parameters are added last, so any key named events, timestamp, app_id or version
        // overwrites that entry. Null values become empty strings.
        data.putAll(paramsBuilder.build().mapValues { it.value ?: "" })
        return data.toJsonObject()
    }

    private fun currentTimestamp(): String {
        // Formats the current time in UTC with a literal Z suffix, using a new formatter on each
        // call.
        val dateFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(Date())
    }

    private fun Map<String, Any>.toJsonObject(): JsonObject {
        return Gson().toJsonTree(this).asJsonObject
    }

    override suspend fun saveEvents(
        appId: String,
        events: Collection<EventDto>
    ): Collection<EventDto> {
        val eventsService = RetrofitHelper
            .getRetrofit(
                eventsUrl,
                headersBuilder.headers
            )
            .create(EventsService::class.java)

        val requestBody = buildRequestBody(appId, events)
        val response = eventsService.postEvents(appId, requestBody)
        // A non-success HTTP status is reported as an empty list. Exceptions thrown by the call
        // itself are not caught and reach the caller.
        if (!response.isSuccessful) {
            return emptyList()
        }
        val responseDto = response.body()
        // Only a successful response with a body updates the filtering words; a null body leaves
        // the filter unchanged.
        responseDto?.let {
            eventFilter.updateFilteringWords(it.eventTypeFilter)
        }
        return events
    }
}
