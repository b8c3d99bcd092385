/*
 * Renders the text and buttons of a TV detail item: a title, a dot-separated metadata line, an
 * overview, then a row of play, optional restart and list buttons. Fixed data comes from details
 * and isSeries, while state is read on each recomposition for the resume position, selected season
 * and favorite flag. Play actions leave through onPlay as season, episode and resume seconds, and
 * the list button calls the view model directly. The main play button carries playButton, so
 * callers can move focus to it.
 */
package com.drasaren.app.tv.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drasaren.app.domain.model.MediaDetails
import com.drasaren.app.presentation.screens.detail.DetailUiState
import com.drasaren.app.presentation.screens.detail.DetailViewModel
import com.drasaren.app.presentation.theme.DrasarenColors
import com.drasaren.app.tv.components.TvButton
import com.drasaren.app.tv.components.tvSafeHorizontal

internal class TvDetailItemContent(
    private val details: MediaDetails,
    private val isSeries: Boolean,
    private val playButton: FocusRequester,
    private val onPlay: (season: Int, episode: Int, resumeSeconds: Int) -> Unit,
    private val state: State<DetailUiState>,
    private val viewModel: DetailViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        Column(
            modifier = Modifier
                .padding(horizontal = tvSafeHorizontal)
                .fillMaxWidth(fraction = 0.6f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = details.title,
                color = Color.White,
                fontSize = 44.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 48.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(12.dp))

            // Minutes become hours plus two-digit minutes, e.g. 125 gives 2h05 and 45 gives 0h45;
            // a null or non-positive runtime, or any series, yields no label.
            val runtimeLabel = details.runtimeMinutes
                ?.takeIf { it > 0 }
                ?.let { m -> "${m / 60}h${(m % 60).toString().padStart(2, '0')}" }
                ?.takeIf { !isSeries }
            // Only series with a positive count get a label: 1 gives "1 saison", 3 gives "3
            // saisons".
            val seasonsLabel = details.seasonCount
                .takeIf { isSeries && it > 0 }
                ?.let { if (it > 1) "$it saisons" else "1 saison" }
            // A rating of zero or below is dropped; 8.46 shows as one decimal, 8.5, formatted with
            // the default locale.
            val ratingLabel = details.rating
                .takeIf { it > 0.0 }
                ?.let { "★ %.1f".format(it) }
            // At most the first three genres are joined; an empty list gives a blank string, which
            // is dropped.
            val genresLabel = details.genres.take(3).joinToString(", ")
                .takeIf { it.isNotBlank() }

            // Null parts are skipped, so separators only sit between present values; if every part
            // is null the line is empty.
            val meta = listOfNotNull(
                details.year,
                runtimeLabel,
                seasonsLabel,
                ratingLabel,
                genresLabel,
            ).joinToString("   ·   ")
            Text(meta, color = DrasarenColors.textMuted, fontSize = 16.sp)
            Spacer(Modifier.height(14.dp))

            Text(
                text = details.overview,
                color = Color.White.copy(alpha = 0.88f),
                fontSize = 17.sp,
                lineHeight = 24.sp,
                maxLines = 5,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(26.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                val resumeSeconds = state.value.resumeSeconds
                // Any positive resume position switches the main button to resuming and adds a
                // restart button.
                val resuming = resumeSeconds > 0
                // Resuming wins over the series label, which always names episode 1 of the
                // selected season.
                val playLabel = when {
                    resuming -> "Reprendre"
                    isSeries -> "Lecture · S${state.value.selectedSeason} É1"
                    else -> "Lecture"
                }
                TvButton(
                    text = playLabel,
                    icon = Icons.Filled.PlayArrow,
                    primary = true,
                    modifier = Modifier.focusRequester(playButton),
                    onClick = remember(onPlay, state, resumeSeconds) {
                        { onPlay(state.value.selectedSeason, 1, resumeSeconds) }
                    },
                )
                if (resuming) {
                    // Plays episode 1 of the selected season from zero seconds, ignoring the saved
                    // position.
                    TvButton(
                        text = "Depuis le début",
                        icon = Icons.Filled.Replay,
                        onClick = remember(onPlay, state) {
                            { onPlay(state.value.selectedSeason, 1, 0) }
                        },
                    )
                }
                // Label and icon follow isFavorite on each recomposition; the click only calls
                // toggleFavorite, and the new look appears once state changes.
                TvButton(
                    text = if (state.value.isFavorite) "Dans ma liste" else "Ma liste",
                    icon = if (state.value.isFavorite) Icons.Filled.Check else Icons.Filled.Add,
                    onClick = viewModel::toggleFavorite,
                )
            }
        }
    }
}
