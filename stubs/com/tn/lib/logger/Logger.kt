// Stand-in for the logging library com.tn.lib.logger, which no registry serves: the members that
// mpush calls, written to android.util.Log.
package com.tn.lib.logger

import android.util.Log

object Logger {

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun d(tag: String, msg: String, throwable: Throwable) {
        Log.d(tag, msg, throwable)
    }
}
