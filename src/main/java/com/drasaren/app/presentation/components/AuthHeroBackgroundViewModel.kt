/*
 * Loads the trending poster list from the catalog repository at most once per ViewModel and
 * exposes it as a read-only StateFlow, which starts empty, for the auth hero background.
 */
package com.drasaren.app.presentation.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.data.repository.CatalogRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class AuthHeroBackgroundViewModel @Inject constructor(
    private val catalogRepository: CatalogRepository,
) : ViewModel() {

    private val _posters = MutableStateFlow<List<String>>(emptyList())
    val posters: StateFlow<List<String>> = _posters.asStateFlow()
    private var loadingStarted = false

    fun ensureLoaded() {
        // The flag blocks a second launch while the first is still running, and a non-empty list
        // blocks any reload.
        if (loadingStarted || _posters.value.isNotEmpty()) return
        loadingStarted = true
        viewModelScope.launch {
            _posters.value = catalogRepository.trendingPosters()
        }
    }
}
