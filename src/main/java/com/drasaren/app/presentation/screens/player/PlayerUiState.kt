/*
 * Holds in one immutable value what the player screen shows: stream source, details, season and
 * episode choice, episode list, comments and draft, tab, neighbouring episodes, and loading and
 * error flags.
 */
package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.Comment
import com.drasaren.app.domain.model.EpisodeItem
import com.drasaren.app.domain.model.MediaDetails
import com.drasaren.app.domain.model.StreamSource

/**
 * Defaults give a fresh screen: loading is true, season, episode and selected season start at 1,
 * and lists are empty.
 */
data class PlayerUiState(
    val loading: Boolean = true,
    val source: StreamSource? = null,
    val details: MediaDetails? = null,
    val language: String = "vf",
    val error: String? = null,
    val season: Int = 1,
    val episode: Int = 1,
    val selectedSeason: Int = 1,
    val episodes: List<EpisodeItem> = emptyList(),
    val episodesLoading: Boolean = false,
    val comments: List<Comment> = emptyList(),
    val commentDraft: String = "",
    val postingComment: Boolean = false,
    val selectedTab: PlayerTab = PlayerTab.DETAILS,
    val nextEpisode: NextEpisodeInfo? = null,
    val previousEpisode: NextEpisodeInfo? = null,
    val showNextEpisodePrompt: Boolean = false,
    val isLocal: Boolean = false,
    val premiumRequired: Boolean = false,
    val subtitlesLoading: Boolean = false,
)
