package com.drasaren.app.core

import com.drasaren.app.BuildConfig

/**
 * Where the app's servers are. One setting, the server root: the system property `drasaren.server`
 * when it is set (the tests and the start command point it at the local stand-ins), else the build's
 * `BuildConfig.SERVER_URL` (the pom's `server.url`). Every base URL below is derived from it.
 */
object AppConfig {
    val serverUrl: String
        get() = (System.getProperty("drasaren.server") ?: BuildConfig.SERVER_URL).let { if (it.endsWith("/")) it else "$it/" }

    /** The app's own API; its paths start with `api/`. */
    val apiBaseUrl: String get() = serverUrl
    val clerkBaseUrl: String get() = "${serverUrl}clerk/"
    val tmdbBaseUrl: String get() = "${serverUrl}tmdb/3/"
    val imageBaseUrl: String get() = "${serverUrl}img/t/p/"
    val avatarBaseUrl: String get() = "${serverUrl}avatars/"
    val subscriptionUrl: String get() = "${serverUrl}subscription"
    val adminUrl: String get() = "${serverUrl}admin"
    val appDownloadUrl: String get() = "${serverUrl}application-android"

    /** TMDB v3 key, sent as `api_key`; the catalogue stand-in ignores it. */
    val tmdbApiKey: String get() = System.getProperty("drasaren.tmdbKey").orEmpty()

    fun poster(path: String?, size: String = "w500"): String? = image(path, size)

    fun backdrop(path: String?, size: String = "w1280"): String? = image(path, size)

    private fun image(path: String?, size: String): String? =
        path?.takeIf { it.isNotBlank() }?.let { if (it.startsWith("http")) it else "$imageBaseUrl$size$it" }
}
