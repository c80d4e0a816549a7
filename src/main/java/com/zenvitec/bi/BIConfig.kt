package com.zenvitec.bi

/**
 * What a host app sets for one instance of the library. Events are posted to eventsUrl followed by
 * the app id.
 */
class BIConfig(
    val appId: String,
    val headersBuilder: HeadersBuilder,
    val paramsBuilder: ParamsBuilder,
    val networkBlocker: NetworkBlocker,
    val eventsUrl: String = "https://api.sdk-vendor.example/benefit/events/"
)
