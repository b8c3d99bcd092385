/*
 * State of the assisted search screen: prompt, progress flags, answer, results and quick
 * suggestions.
 */
package com.drasaren.app.presentation.screens.search

import com.drasaren.app.data.repository.AiSearchRepository
import com.drasaren.app.domain.model.MediaItem

data class AiSearchUiState(
    val prompt: String = "",
    val searching: Boolean = false,
    val answer: String? = null,
    val poweredByAi: Boolean = false,
    val results: List<MediaItem> = emptyList(),
    val error: String? = null,
    val quickSuggestions: List<MediaItem> = emptyList(),
    val quickSuggestionsLoading: Boolean = false,
) {
    /**
     * Because this is declared in the body rather than the constructor, copy() cannot override it,
     * and each instance reads AiSearchRepository.QUICK_IDEAS.
     */
    val quickIdeas: List<String> = AiSearchRepository.QUICK_IDEAS
}
