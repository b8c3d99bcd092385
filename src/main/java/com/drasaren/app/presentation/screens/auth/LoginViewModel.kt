/*
 * Drives the login form: each edit updates state and clears any error, and submit asks the
 * repository for a code. Success stores codeSentTo, which the screen watches to navigate. The
 * screen must then call onNavigatedToCode so that navigation fires only once.
 */
package com.drasaren.app.presentation.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.core.userMessage
import com.drasaren.app.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    fun onEmailChange(value: String) {
        _state.value = _state.value.copy(email = value, error = null)
    }

    fun onTermsChange(accepted: Boolean) {
        _state.value = _state.value.copy(termsAccepted = accepted, error = null)
    }

    fun submit() {
        val current = _state.value
        // canSubmit includes !isLoading, so repeated taps cannot start a second request.
        if (!current.canSubmit) return
        // isLoading is set before the coroutine starts, which blocks further submits until the
        // result arrives.
        _state.value = current.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // Sends the e-mail captured in current. On success, codeSentTo takes the address
            // returned by the repository. On failure, the error text comes from userMessage,
            // falling back to the given French message.
            authRepository.requestCode(current.email)
                .onSuccess { attempt ->
                    _state.value = _state.value.copy(isLoading = false, codeSentTo = attempt.email)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = e.userMessage("Une erreur est survenue. Réessayez."),
                    )
                }
        }
    }

    /**
     * Clearing codeSentTo stops the screen from navigating again when it recomposes or the state
     * is collected again.
     */
    fun onNavigatedToCode() {
        _state.value = _state.value.copy(codeSentTo = null)
    }
}
