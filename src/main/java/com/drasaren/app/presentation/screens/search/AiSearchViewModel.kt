/*
 * Holds the AI search screen state in one StateFlow and runs two coroutine jobs: debounced catalog
 * suggestions while the prompt is edited, and the AI question itself. Every update copies the
 * current AiSearchUiState, so fields not named keep their values. Asking, directly or through an
 * idea, first cancels and clears any pending suggestions. Each job slot keeps only the latest
 * launch, and a new call cancels the previous one.
 */
package com.drasaren.app.presentation.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.core.userMessage
import com.drasaren.app.data.repository.AiSearchRepository
import com.drasaren.app.data.repository.CatalogRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AiSearchViewModel @Inject constructor(
    private val aiSearchRepository: AiSearchRepository,
    private val catalogRepository: CatalogRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(AiSearchUiState())
    val state: StateFlow<AiSearchUiState> = _state.asStateFlow()
    /**
     * Separate job slots let typing continue while an ask is in flight without cancelling it.
     */
    private var suggestJob: Job? = null
    private var askJob: Job? = null

    fun onPromptChange(value: String) {
        // Editing clears any shown error but keeps the last answer and results on screen.
        _state.value = _state.value.copy(prompt = value, error = null)
        suggestJob?.cancel()
        val q = value.trim()
        // A prompt shorter than two characters after trimming, such as "a ", empties suggestions
        // without querying; the earlier job was already cancelled above.
        if (q.length < 2) {
            _state.value = _state.value.copy(quickSuggestions = emptyList(), quickSuggestionsLoading = false)
            return
        }
        suggestJob = viewModelScope.launch {
            _state.value = _state.value.copy(quickSuggestionsLoading = true)
            // Debounce keystrokes before querying the catalog
            delay(300L)
            // Only the first eight catalog matches are kept; a failure just empties the list and
            // sets no error.
            runCatching { catalogRepository.search(q, null).take(8) }
                .onSuccess { results ->
                    _state.value = _state.value.copy(quickSuggestions = results, quickSuggestionsLoading = false)
                }
                .onFailure {
                    _state.value = _state.value.copy(quickSuggestions = emptyList(), quickSuggestionsLoading = false)
                }
        }
    }

    fun clearQuickSuggestions() {
        suggestJob?.cancel()
        _state.value = _state.value.copy(quickSuggestions = emptyList(), quickSuggestionsLoading = false)
    }

    fun useIdea(idea: String) {
        clearQuickSuggestions()
        _state.value = _state.value.copy(prompt = idea, error = null)
        ask()
    }

    fun ask() {
        val prompt = _state.value.prompt.trim()
        // This is the same two-character minimum as for suggestions; a shorter prompt silently
        // does nothing and leaves the previous answer in place.
        if (prompt.length < 2) return
        clearQuickSuggestions()
        _state.value = _state.value.copy(searching = true, error = null)
        // A newer ask cancels the previous one, whose late answer is then dropped.
        askJob?.cancel()
        askJob = viewModelScope.launch {
            // ensureActive throws if this job was cancelled during the repository call, so neither
            // branch below writes state.
            aiSearchRepository.ask(prompt).also { ensureActive() }
                .onSuccess { response ->
                    _state.value = _state.value.copy(
                        searching = false,
                        answer = response.answer,
                        poweredByAi = response.poweredByAi,
                        results = response.results,
                        error = if (response.results.isEmpty()) "Aucun titre ne correspond à cette demande. Reformulez avec d'autres mots." else null,
                    )
                }
                .onFailure { error ->
                    _state.value = _state.value.copy(
                        searching = false,
                        answer = null,
                        results = emptyList(),
                        error = error.userMessage("La recherche a échoué. Réessayez."),
                    )
                }
        }
    }
}
