package com.drasaren.app.presentation.screens.detail

import com.drasaren.app.domain.model.Comment
import com.drasaren.app.domain.model.EpisodeItem
import com.drasaren.app.domain.model.MediaDetails

/**
 * A fresh state is loading with no details or error, not favorited, no resume position, and the
 * season picker on season 1 with no episodes or comments.
 */
data class DetailUiState(
    val loading: Boolean = true,
    val details: MediaDetails? = null,
    val error: String? = null,
    val isFavorite: Boolean = false,
    /** Selected season in the season picker. */
    val selectedSeason: Int = 1,
    val episodes: List<EpisodeItem> = emptyList(),
    val episodesLoading: Boolean = false,
    val comments: List<Comment> = emptyList(),
    /** Draft text for the comment composer. */
    val commentDraft: String = "",
    /** True while a comment is being posted. */
    val postingComment: Boolean = false,
    /** Local resume position in seconds. 0 = none. */
    val resumeSeconds: Int = 0,
)
