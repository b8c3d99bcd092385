package com.drasaren.app.data.remote.drasaren

import com.drasaren.app.data.remote.clerk.ClerkSessionTokenProvider
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Attaches the Clerk session token as `Authorization: Bearer` to each request
 * when a token is available.
 *
 * On HTTP 401 with a token, the cached token is invalidated, a new one is
 * fetched and the request is retried once.
 */
@Singleton
class DrasarenAuthInterceptor @Inject constructor(
    private val tokenProvider: ClerkSessionTokenProvider,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // OkHttp interceptors are synchronous, so the token fetch blocks this thread.
        val token = runBlocking { tokenProvider.currentToken() }
        val request = chain.request().withToken(token)
        val response = chain.proceed(request)

        // Only requests sent with a token are retried, and only once. The first response is closed
        // before the retry.
        if (response.code == 401 && token != null) {
            response.close()
            tokenProvider.invalidate()
            val fresh = runBlocking { tokenProvider.currentToken() }
            return if (fresh == null) {
                // With no fresh token, the retry carries no Authorization header.
                chain.proceed(chain.request().withToken(null))
            } else {
                chain.proceed(chain.request().withToken(fresh))
            }
        }
        return response
    }

    private fun Request.withToken(token: String?): Request =
        if (token == null) this else newBuilder().header("Authorization", "Bearer $token").build()
}
