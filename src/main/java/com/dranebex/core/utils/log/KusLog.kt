package com.dranebex.core.utils.log

import android.util.Log

object KusLog {
    /**
     * Every entry uses this tag, so logcat can be filtered by it.
     */
    private const val TAG = "Dranebex"

    /**
     * forceLog is kept for callers that want an error logged whatever the build; every error is
     * logged here.
     */
    fun kusLogError(message: String, e: Throwable? = null, forceLog: Boolean = false) {
        Log.e(TAG, message, e)
    }

    /**
     * Debug entries are logged in every build.
     */
    fun kusLogDebug(message: String) {
        Log.d(TAG, message)
    }
}
