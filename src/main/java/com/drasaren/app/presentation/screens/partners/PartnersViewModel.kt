/*
 * Holds the partner-request screen state in one StateFlow and drives it from PartnersRepository.
 * Creating the model runs refresh, which loads the current request into state. The user edits
 * reason and reach through the change handlers, then submit sends them and marks the state
 * submitted. Each edit, reset and started load or send clears error, and each coroutine raises its
 * loading or submitting flag before the repository call and lowers it on either outcome.
 */
package com.drasaren.app.presentation.screens.partners

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.core.userMessage
import com.drasaren.app.data.repository.PartnersRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class PartnersViewModel @Inject constructor(
    private val partnersRepository: PartnersRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(PartnersUiState())
    val state: StateFlow<PartnersUiState> = _state.asStateFlow()

    /**
     * Loading starts as soon as the model is created, so the screen needs no separate first call.
     */
    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            partnersRepository.currentRequest()
                .onSuccess { req ->
                    _state.update {
                        it.copy(
                            loading = false,
                            status = req?.status,
                            rejectionReason = req?.rejectionReason,
                            createdAt = req?.createdAt,
                            // La portee n'est restauree qu'en cas de rejet.
                            estimatedReach =
                                if (req?.status == "rejected") req.estimatedReach.orEmpty()
                                else "",
                        )
                    }
                }
                .onFailure { e ->
                    _state.update { it.copy(loading = false, error = e.userMessage("Chargement impossible.")) }
                }
        }
    }

    fun onReasonChange(value: String) = _state.update { it.copy(reason = value, error = null) }
    fun onReachChange(value: String) = _state.update { it.copy(estimatedReach = value, error = null) }

    /**
     * Permet de retourner au formulaire pour corriger un rejet et resoumettre.
     * On remet juste la vue a zero pour que l'user puisse corriger.
     */
    fun resetToForm() = _state.update {
        // estimatedReach is kept, so after a rejection the restored reach is resubmitted unless
        // the user edits it.
        it.copy(submitted = false, status = null, rejectionReason = null, reason = "", error = null)
    }

    fun submit() {
        // The snapshot taken here is what gets sent, so edits made after launch are not included.
        val current = _state.value
        if (!current.canSubmit) return
        viewModelScope.launch {
            _state.update { it.copy(submitting = true, error = null) }
            // Only the reason is trimmed; the reach is sent exactly as typed.
            partnersRepository.submit(current.reason.trim(), current.estimatedReach)
                .onSuccess { dto ->
                    _state.update {
                        it.copy(
                            submitting = false,
                            submitted = true,
                            status = dto.status ?: "pending",
                        )
                    }
                }
                .onFailure { e ->
                    _state.update { it.copy(submitting = false, error = e.userMessage("Envoi impossible.")) }
                }
        }
    }
}
