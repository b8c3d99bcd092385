package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.EpisodeItem

/** Represents the next episode together with its season. */
data class NextEpisodeInfo(
    val season: Int,
    val episode: EpisodeItem
)
