/*
 * Declares the Retrofit call that posts events as a JSON body and returns the HTTP Response
 * holding an EventResponse.
 */
package com.zenvitec.bi.internal.infrastructure

import com.zenvitec.bi.internal.data.model.event.EventResponse
import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

internal interface EventsService {

    /**
     * With encoded = true, slashes in eventPostUrl stay path separators instead of being escaped.
     */
    @POST("{event_post_url}")
    suspend fun postEvents(
        @Path(value = "event_post_url", encoded = true) eventPostUrl: String,
        @Body eventRequest: JsonObject,
    ): Response<EventResponse>


}
