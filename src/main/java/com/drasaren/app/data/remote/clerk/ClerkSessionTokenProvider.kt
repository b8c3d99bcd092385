/*
 * Hands out a Clerk session JWT, reusing the cached copy for 40 seconds and otherwise requesting
 * one from ClerkApi with the session id kept in SessionStore. invalidate empties the cache,
 * forcing the next fetch.
 */
package com.drasaren.app.data.remote.clerk

import android.util.Log
import com.drasaren.app.data.local.SessionStore
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class ClerkSessionTokenProvider @Inject constructor(
    private val clerkApi: Provider<ClerkApi>,
    private val sessionStore: SessionStore,
) {
    @Volatile private var cachedToken: String? = null
    @Volatile private var refreshedAt: Long = 0L
    private val mutex = Mutex()

    suspend fun currentToken(): String? {
        // Concurrent cache misses queue here and share one request's result.
        mutex.withLock {
            val now = System.currentTimeMillis()
            val cached = cachedToken
            // A token fetched at t=0 is reused through t=39,999 ms; from 40,000 a new one is
            // requested.
            cached?.takeIf { now - refreshedAt < REFRESH_INTERVAL_MS }?.let { return it }

            // With no stored session id this returns null, even if an expired token is cached.
            val sessionId = sessionStore.sessionId() ?: return null
            val fresh = runCatching {
                val response = clerkApi.get().createSessionToken(sessionId)
                if (!response.isSuccessful) error("Clerk tokens HTTP ${response.code()}: ${response.errorBody()?.string()}")
                response.body()?.token ?: error("Réponse Clerk sans JWT.")
            }.onFailure {
                Log.w("ClerkToken", "Impossible d'obtenir le JWT de session", it)
            }.getOrNull()

            if (fresh != null) {
                cachedToken = fresh
                // now was read before the request, so the window counts from its start.
                refreshedAt = now
            }
            // Fall back to the previously cached token when the refresh fails.
            return fresh ?: cached
        }
    }

    fun invalidate() {
        cachedToken = null
        refreshedAt = 0L
    }

    private companion object {
        // How long a cached token is reused before a new one is requested.
        const val REFRESH_INTERVAL_MS = 40_000L
    }
}
