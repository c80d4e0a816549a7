// Stand-in for the maker's logging library, which no registry serves: it writes to android.util.Log.
package com.zenvitec.lib

import android.util.Log

object BuzzLog {
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
