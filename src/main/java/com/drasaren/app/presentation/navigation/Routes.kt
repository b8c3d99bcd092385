/*
 * Declares the navigation route patterns and the builders that produce matching concrete paths.
 * Each {name} segment in a pattern is filled, in the same order, by the matching builder.
 */
package com.drasaren.app.presentation.navigation

import android.net.Uri
import com.drasaren.app.domain.model.MediaType

/** Routes de navigation centralisées. */
object Routes {
    const val LOGIN = "login"
    const val OTP = "otp"
    const val PROFILES = "profiles"

    const val HOME = "home"
    const val SEARCH = "search"
    const val AI_SEARCH = "aiSearch"
    const val PARTNERS = "partners"
    const val FAVORITES = "favorites"
    const val DOWNLOADS = "downloads"
    const val SETTINGS = "settings"

    const val RESULTS_SEARCH = "resultsSearch/{query}"
    const val DETAIL = "detail/{type}/{id}"

    /** Détail local pour un téléchargement déjà présent sur l'appareil. */
    const val OFFLINE_DETAIL = "offlineDetail/{type}/{id}"
    const val PLAYER = "player/{type}/{id}/{season}/{episode}/{start}"

    /**
     * Uri.encode percent-encodes the query so that a slash or space stays inside the single
     * {query} segment; "a/b" becomes "a%2Fb".
     */
    fun resultsSearch(query: String) = "resultsSearch/${Uri.encode(query)}"
    fun detail(type: MediaType, id: Int) = "detail/${type.value}/$id"
    fun offlineDetail(type: MediaType, id: Int) = "offlineDetail/${type.value}/$id"
    /**
     * Arguments are written in pattern order, so with the defaults player(type, 5) ends in
     * "/5/1/1/0": season 1, episode 1, start 0 seconds.
     */
    fun player(type: MediaType, id: Int, season: Int = 1, episode: Int = 1, startSeconds: Int = 0) =
        "player/${type.value}/$id/$season/$episode/$startSeconds"
}
