/*
 * Runs a single catalog search for the query passed in navigation arguments, and exposes the
 * outcome as a read-only state flow. The state starts out loading. One later update clears loading
 * and sets either the results or an error message. Nothing here runs the search again.
 */
package com.drasaren.app.presentation.screens.results

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.core.userMessage
import com.drasaren.app.data.repository.CatalogRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ResultsSearchViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val catalogRepository: CatalogRepository,
) : ViewModel() {

    /**
     * The argument is URL-decoded first; a missing argument becomes an empty string, which init
     * treats as blank.
     */
    private val query: String =
        savedStateHandle.get<String>("query")?.let { Uri.decode(it) }.orEmpty()

    private val _state = MutableStateFlow(ResultsSearchUiState(query = query, loading = true))
    val state: StateFlow<ResultsSearchUiState> = _state.asStateFlow()

    init {
        // A blank query such as "  " never reaches the repository and stops loading with a fixed
        // message.
        if (query.isBlank()) {
            _state.update { it.copy(loading = false, error = "Recherche vide.") }
        } else {
            viewModelScope.launch {
                runCatching { catalogRepository.search(query, null) }
                    .onSuccess { list -> _state.update { it.copy(loading = false, results = list) } }
                    .onFailure { e -> _state.update { it.copy(loading = false, error = e.userMessage("Recherche impossible.")) } }
            }
        }
    }
}
