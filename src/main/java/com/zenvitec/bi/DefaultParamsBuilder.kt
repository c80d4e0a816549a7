/*
 * Reports device parameters (the SDK level as text and the model name) and a fixed version string.
 */
package com.zenvitec.bi

import android.os.Build

class DefaultParamsBuilder : ParamsBuilder {
    override fun build(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()

        map["device_os"] = Build.VERSION.SDK_INT.toString()
        map["device_name"] = Build.MODEL

        return map
    }

    override fun getVersion(): String {
        return "51804"
    }
}
