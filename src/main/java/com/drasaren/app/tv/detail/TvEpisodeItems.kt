/*
 * Emits one TvEpisodeCard per episode of the detail state into a lazy list; clicking a card calls
 * onPlay with the selected season, the episode's number and 0.
 */
package com.drasaren.app.tv.detail

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.drasaren.app.presentation.screens.detail.DetailUiState

internal class TvEpisodeItems(
    private val state: State<DetailUiState>,
    private val onPlay: (Int, Int, Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(row: LazyListScope) {
        // Keys are episode numbers, so each must be unique; Compose throws on a duplicate key.
        row.items(state.value.episodes, key = { it.episodeNumber }, contentType = DefaultContentType) { episode ->
            // The selected season is read when the card is clicked, not when it is composed
            val onClick = remember(onPlay, state, episode) {
                { onPlay(state.value.selectedSeason, episode.episodeNumber, 0) }
            }
            TvEpisodeCard(episode, onClick)
        }
    }
}
