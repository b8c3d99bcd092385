package com.drasaren.app.data.remote.drasaren

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Fire-and-forget remote log sender.
 *
 * Every enqueued log is converted to a [LogBody] and fed into a **bounded
 * Channel**, then drained by a single long-lived consumer coroutine. This
 * guarantees:
 *
 *   • The consumer only ever has one request in flight at a time.
 *   • If the backend slows down, the oldest queued entries are dropped.
 *   • A logging call returns immediately and never blocks the caller.
 */
@Singleton
class RemoteLogSender @Inject constructor(
    private val api: DrasarenApi,
) {
    /** Single-flight bounded queue (max 100 pending). */
    private val queue: Channel<LogBody> = Channel(
        capacity = 100,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Never cancelled, so the consumer lives as long as the singleton.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        scope.launch {
            for (body in queue) {
                // Catching failures keeps one bad request from ending the loop.
                runCatching { api.log(body) }
            }
        }
    }

    /**
     * Send a log entry to the backend. Non-blocking, non-throwing.
     *
     * @param level   log level
     * @param area    scenario tag; "VF" stays "VF", "HLS" and "DASH" map to "HLS", anything else to "PLAYER"
     * @param message human-readable description (auto-prefixed with [ANDROID][<area>])
     * @param data    optional key-value pairs, sent with values as strings
     */
    fun send(level: String, area: String, message: String, data: Map<String, Any?>?) {
        // Unknown tags, e.g. "ABR", fall back to "PLAYER".
        val mappedScope = when (area) {
            "VF"             -> "VF"
            "HLS", "DASH"    -> "HLS"
            else             -> "PLAYER"
        }
        // Uses the raw area, so "DASH" still reads [ANDROID][DASH].
        val prefixed = "[ANDROID][$area] $message"
        // Null map or values stay null; 3 becomes "3".
        val sanitised = data?.mapValues { it.value?.toString() }
        // DROP_OLDEST means this never suspends; the result is ignored.
        queue.trySend(
            LogBody(
                prefixed,
                sanitised,
                level,
                mappedScope,
            )
        )
    }
}
