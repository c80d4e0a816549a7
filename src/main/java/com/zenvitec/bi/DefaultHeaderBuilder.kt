/*
 * Builds the request headers: a JSON content type plus the UUID passed to the constructor.
 */
package com.zenvitec.bi

import androidx.annotation.VisibleForTesting

class DefaultHeaderBuilder(private val buzzUUId: String) : HeadersBuilder {
    override fun getHeaders(): Map<String, String> {
        // A new map is made on each call, so callers may change it without affecting later calls.
        val headerMap = mutableMapOf<String, String>()

        headerMap[BUZZ_HEADER_CONTENT_TYPE] = "application/json"
        headerMap[BUZZ_HEADER_BUZZ_UUID] = buzzUUId

        return headerMap
    }

    companion object {
        const val BUZZ_HEADER_CONTENT_TYPE = "Content-Type"

        @VisibleForTesting
        const val BUZZ_HEADER_BUZZ_UUID = "Buzz-UUId"
    }
}
