package com.drasaren.app.data.remote.clerk

import com.drasaren.app.data.local.SessionStore
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the query params that mark a Clerk Frontend-API request as *native*,
 * and injects the stored client token as a bearer header once we have one.
 *
 * Request:  `?_is_native=1&_clerk_js_version=5.57.0`
 *           `Authorization: Bearer <client-token>`  (only when held)
 *
 * Response: if a client token comes back in `Authorization`, persist it.
 */
@Singleton
class ClerkNativeInterceptor @Inject constructor(
    private val sessionStore: SessionStore,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // Appended to the call's existing query, so every Clerk request carries both params.
        val url = original.url.newBuilder()
            .addQueryParameter("_is_native", "1")
            .addQueryParameter("_clerk_js_version", CLERK_JS_VERSION)
            .build()

        val builder = original.newBuilder().url(url)
        // Runs blocking because intercept is synchronous; header() replaces any Authorization the
        // call set, and no header is sent until a token is stored.
        sessionStore.blockingClientToken()?.let { builder.header("Authorization", "Bearer $it") }

        val response = chain.proceed(builder.build())

        // Persist a non-blank client token from the response's ``Authorization``
        // header, without any "Bearer " prefix.
        response.header("Authorization")?.takeIf { it.isNotBlank() }?.let { fresh ->
            sessionStore.saveClientTokenBlocking(fresh.removePrefix("Bearer ").trim())
        }

        // Returned unread, so Retrofit can still parse the body.
        return response
    }

    private companion object {
        /** The clerk-js version sent with every request. */
        const val CLERK_JS_VERSION = "5.57.0"
    }
}
