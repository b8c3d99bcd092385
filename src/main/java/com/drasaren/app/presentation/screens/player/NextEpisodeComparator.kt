/*
 * Orders episode items by ascending episode number, so the lowest-numbered episode sorts first.
 */
package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.EpisodeItem

internal class NextEpisodeComparator : Comparator<EpisodeItem> {
    override fun compare(a: EpisodeItem, b: EpisodeItem): Int = compareValues(a.episodeNumber, b.episodeNumber)
}
