package com.zenvitec.bi

/**
 * What a host app sets for one instance of the library.
 */
class BIConfig(
    val appId: String,
    val headersBuilder: HeadersBuilder,
    val paramsBuilder: ParamsBuilder,
    val networkBlocker: NetworkBlocker
)
