// Stand-in for the analytics SDK com.transsion.baselib.report, which no registry serves: each event
// is written to android.util.Log as one line with its page, name and params.
package com.transsion.baselib.report

import android.util.Log

object Report {

    const val TAG = "Report"

    fun reportShow(page: String, name: String, params: Map<String, String>) {
        Log.i(TAG, "page=$page name=$name params=$params")
    }
}
