package com.drasaren.app.core

import android.util.Log
import com.drasaren.app.data.remote.drasaren.RemoteLogSender

/**
 * App-wide log: writes to logcat and forwards warnings and errors to the backend through
 * [RemoteLogSender] once the application has attached it ([remote]).
 */
object AppLog {
    /** Set by the application at start; null until then, so early lines stay local. */
    @Volatile
    var remote: RemoteLogSender? = null

    fun d(tag: String, msg: String, data: Map<String, Any?>? = null) {
        Log.d(tag, line(msg, data))
    }

    fun w(tag: String, msg: String, data: Map<String, Any?>? = null) {
        Log.w(tag, line(msg, data))
        remote?.send("warn", tag, msg, data)
    }

    fun e(tag: String, msg: String, t: Throwable? = null, data: Map<String, Any?>? = null) {
        Log.e(tag, line(msg, data), t)
        // The error's own text goes along, since the remote entry carries no stack trace.
        val withError = if (t == null) data else (data.orEmpty() + ("exception" to "${t::class.java.simpleName}: ${t.message}"))
        remote?.send("error", tag, msg, withError)
    }

    /**
     * A URL fit for a log line: query and fragment (tokens, keys) dropped, data: URIs reduced to
     * their media type, at most 200 characters.
     */
    fun safeUrl(url: String?): String? {
        if (url == null) return null
        if (url.startsWith("data:")) return url.substringBefore(',').substringBefore(';')
        return url.substringBefore('#').substringBefore('?').take(200)
    }

    private fun line(msg: String, data: Map<String, Any?>?): String =
        if (data.isNullOrEmpty()) msg else "$msg $data"
}
