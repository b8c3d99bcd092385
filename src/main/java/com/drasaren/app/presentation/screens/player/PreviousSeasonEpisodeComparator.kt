/*
 * Orders episode items by episodeNumber, highest first: numbers 1, 3 and 2 come out as 3, 2, 1.
 */
package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.EpisodeItem

/**
 * Swapped arguments give descending order, so the highest episodeNumber sorts first.
 */
internal class PreviousSeasonEpisodeComparator : Comparator<EpisodeItem> {
    override fun compare(a: EpisodeItem, b: EpisodeItem): Int = compareValues(b.episodeNumber, a.episodeNumber)
}
