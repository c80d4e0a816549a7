package com.zenvitec.bi

import android.content.Context
import com.zenvitec.bi.internal.di.Injection
import com.zenvitec.bi.presentation.EventTracker

/**
 * The library's start for a host app: one instance, with its own database, per instance name.
 * Each tracker it builds runs a first sync of the stored events.
 */
class BI(context: Context, instanceName: String, biConfig: BIConfig) {
    private val injection = Injection(context, instanceName, biConfig)

    fun buildEventTracker(): EventTracker = injection.buildEventTracker()
}
