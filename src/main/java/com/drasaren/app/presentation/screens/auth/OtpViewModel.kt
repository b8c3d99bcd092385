/*
 * Runs a one-time-code sign-in screen and keeps everything the screen shows in one StateFlow: the
 * pending attempt's email, the typed code, a verifying flag, an error text, a verified flag and a
 * resend countdown. Typed input is cut down to digits and is submitted automatically once it
 * reaches full length. submit asks the repository to verify the code; the result either marks the
 * state verified or clears the code and sets an error. Resend is refused while the countdown runs,
 * and a successful resend starts it again.
 */
package com.drasaren.app.presentation.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.core.userMessage
import com.drasaren.app.data.repository.AuthRepository
import com.drasaren.app.data.repository.SignInAttempt
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class OtpViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {

    /**
     * The email is read once, when the view model is built, and is empty if no attempt is pending
     * then.
     */
    private val _state = MutableStateFlow(
        OtpUiState(
            email = authRepository.getPendingAttempt()?.email.orEmpty(),
        ),
    )
    val state: StateFlow<OtpUiState> = _state.asStateFlow()

    init {
        startCountdown()
    }

    fun onCodeChange(value: String) {
        // Non-digit characters are dropped and any digits past CODE_LENGTH are cut off.
        val digits = value.filter(Char::isDigit).take(OtpUiState.CODE_LENGTH)
        _state.value = _state.value.copy(code = digits, error = null)
        if (digits.length == OtpUiState.CODE_LENGTH) submit()
    }

    fun submit() {
        val attempt = authRepository.getPendingAttempt()
        if (attempt == null) {
            _state.value = _state.value.copy(error = "Session de connexion expirée. Recommencez.")
            return
        }
        val current = _state.value
        // The isVerifying check stops a second request while one is in flight.
        if (current.code.length != OtpUiState.CODE_LENGTH || current.isVerifying) return

        // The flag is set before launching so that a call right after this one returns early.
        _state.value = current.copy(isVerifying = true, error = null)
        viewModelScope.launch {
            authRepository.verifyCode(attempt, current.code).fold(
                onSuccess = {
                    _state.value = _state.value.copy(isVerifying = false, verified = true)
                },
                onFailure = { error ->
                    _state.value = _state.value.copy(
                        isVerifying = false,
                        code = "",
                        error = error.userMessage("Une erreur est survenue. Réessayez."),
                    )
                },
            )
        }
    }

    fun resend() {
        val attempt = authRepository.getPendingAttempt() ?: return
        if (_state.value.resendCountdown > 0) return
        viewModelScope.launch {
            val result = authRepository.resendCode(attempt)
            // The countdown restarts only when the resend succeeds.
            if (result.isSuccess) startCountdown()
            result.onFailure { error ->
                _state.value = _state.value.copy(
                    error = error.userMessage("Une erreur est survenue. Réessayez."),
                )
            }
        }
    }

    private fun startCountdown() {
        _state.value = _state.value.copy(resendCountdown = OtpUiState.RESEND_DELAY_SECONDS)
        viewModelScope.launch {
            // Each pass reads the current value and takes off one second.
            while (_state.value.resendCountdown > 0) {
                delay(1_000)
                _state.value = _state.value.copy(resendCountdown = _state.value.resendCountdown - 1)
            }
        }
    }
}
