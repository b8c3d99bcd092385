/*
 * Loads the home catalogue into one StateFlow when the view model is created and again each time
 * connectivity comes back. refresh() refreshes favourite keys, reads the history, then fetches the
 * hero and rows, and treats an empty result as an error. refreshHistoryRows() rebuilds only the
 * history-driven rows and leaves loading and error alone.
 */
package com.drasaren.app.presentation.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.core.ConnectivityMonitor
import com.drasaren.app.core.userMessage
import com.drasaren.app.data.repository.CatalogRepository
import com.drasaren.app.data.repository.LibraryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val catalogRepository: CatalogRepository,
    private val libraryRepository: LibraryRepository,
    connectivityMonitor: ConnectivityMonitor,
) : ViewModel() {

    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    init {
        refresh()
        viewModelScope.launch {
            // This starts as true so the first online emission doesn't repeat the refresh() call
            // just above; only a change from offline to online reloads.
            var wasOnline = true
            connectivityMonitor.isOnline().collect { nowOnline ->
                if (nowOnline && !wasOnline) refresh()
                wasOnline = nowOnline
            }
        }
    }

    fun refresh() {
        // This is published before the launch, so collectors see loading and no stale error before
        // the request runs.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            libraryRepository.refreshFavoriteKeys()
            val history = libraryRepository.history()
            runCatching {
                // browse() turns each failed request into an empty row, so a catalogue with
                // nothing at all is how a failure shows; it takes the error path (and its retry).
                catalogRepository.browse(history).also {
                    check(it.hero.isNotEmpty() || it.rows.isNotEmpty()) { "Impossible de charger le catalogue." }
                }
            }
                .onSuccess { content ->
                    _state.update {
                        it.copy(
                            loading = false, hero = content.hero,
                            rows = content.rows, error = null,
                        )
                    }
                }
                .onFailure { e ->
                    _state.update {
                        // Hero and rows are kept, so a failed reload leaves the earlier content in
                        // place beside the error.
                        it.copy(
                            loading = false,
                            error = e.userMessage("Impossible de charger le catalogue."),
                        )
                    }
                }
        }
    }

    /** Recharger seulement les rangées de l'historique. */
    fun refreshHistoryRows() {
        viewModelScope.launch {
            val history = libraryRepository.history()
            // On failure no history rows are rebuilt, and the filter below still drops the old
            // ones.
            val rebuilt = runCatching { catalogRepository.historyRows(history) }
                .getOrDefault(emptyList())
            // Rows with these titles count as history rows. For example, rows [Continuer la
            // lecture, A, B] with rebuilt [H] become [H, A, B].
            val historyTitles = setOf("Continuer la lecture", "Suggestions pour vous")
            _state.update { s ->
                s.copy(rows = rebuilt + s.rows.filter { it.title !in historyTitles })
            }
        }
    }
}
