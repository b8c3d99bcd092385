/*
 * Keeps the favorites screen state fed from two sources: the repository's favoriteItems stream and
 * a one-shot favorites() load. Each replaces the whole item list, so whichever writes last wins. A
 * filter change updates the state at once, while a removal only goes through the repository.
 */
package com.drasaren.app.presentation.screens.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.core.userMessage
import com.drasaren.app.data.repository.LibraryRepository
import com.drasaren.app.domain.model.MediaItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@HiltViewModel
class FavoritesViewModel @Inject constructor(
    private val libraryRepository: LibraryRepository
) : ViewModel() {
    private val _state = MutableStateFlow(FavoritesUiState())
    val state: StateFlow<FavoritesUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Each emission replaces the items and clears both loading and error, so a stream
            // update also hides an earlier load failure.
            libraryRepository.favoriteItems.collectLatest { items ->
                _state.value = _state.value.copy(loading = false, items = items, error = null)
            }
        }
        refresh(silent = false)
    }

    fun refresh(silent: Boolean = true) {
        // Only a non-silent refresh shows the loading state; on failure the old items stay and
        // only the error is set.
        if (!silent) _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            libraryRepository.favorites()
                .onSuccess { items -> _state.value = _state.value.copy(loading = false, items = items, error = null) }
                .onFailure { throwable ->
                    _state.value = _state.value.copy(loading = false, error = throwable.userMessage("Impossible de charger vos favoris."))
                }
        }
    }

    fun setFilter(filter: FavoritesFilter) {
        _state.value = _state.value.copy(filter = filter)
    }

    fun remove(item: MediaItem) {
        viewModelScope.launch {
            // The state is not changed here; the list updates only when favoriteItems emits or a
            // later refresh succeeds.
            libraryRepository.toggleFavorite(item)
        }
    }
}
