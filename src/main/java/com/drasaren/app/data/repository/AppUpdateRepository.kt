package com.drasaren.app.data.repository

import com.drasaren.app.BuildConfig
import com.drasaren.app.data.remote.drasaren.DrasarenApi
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Lightweight version-ping for the in-app auto-update check. The flavor-correct
 * artifact (mobile apk vs TV apk) is selected by forwarding this build's own
 * [BuildConfig.IS_TV] as the platform hint.
 */
@Singleton
class AppUpdateRepository @Inject constructor(
    private val api: DrasarenApi
) {
    /**
     * The newest published build for this flavor, or null on a network/transport
     * failure OR when the backend reports no usable version. Never throws.
     */
    suspend fun latest(): LatestAppVersion? {
        val dto = try {
            // Only the TV flavor sends a platform hint; mobile builds pass null, so their requests
            // carry no platform value.
            api.latestAppVersion(if (BuildConfig.IS_TV) "tv" else null)
        } catch (_: Throwable) {
            // Any thrown failure yields null, so callers cannot tell a failed check from a missing
            // version.
            return null
        }
        // The wire fields are nullable. `takeIf { it.isNotBlank() }` narrows the version
        // to a non-blank String in one step; a missing url becomes an empty string.
        val version = dto.version?.takeIf { it.isNotBlank() } ?: return null
        return LatestAppVersion(version, dto.url.orEmpty())
    }
}
