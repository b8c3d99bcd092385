/*
 * Loads the user's account through AccountRepository and exposes the outcome as a read-only
 * StateFlow of SettingsUiState. A load starts once on construction and again on each refresh call.
 */
package com.drasaren.app.presentation.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.core.userMessage
import com.drasaren.app.data.repository.AccountRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel
@Inject
constructor(
    private val accountRepository: AccountRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(SettingsUiState())
    val state: StateFlow<SettingsUiState> = _state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        // Set before the coroutine starts, so the UI shows loading at once; any account already
        // shown stays while only the old error is cleared.
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            // Each outcome builds a fresh state, so success drops any error and failure drops the
            // account, with the French fallback text passed to userMessage.
            accountRepository
                .load()
                .onSuccess { account -> _state.value = SettingsUiState(loading = false, account = account) }
                .onFailure { e ->
                    _state.value = SettingsUiState(
                        loading = false,
                        error = e.userMessage("Impossible de charger votre compte."),
                    )
                }
        }
    }
}
