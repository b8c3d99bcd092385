/*
 * Holds the partners screen state, from which canSubmit is recomputed on every read.
 */
package com.drasaren.app.presentation.screens.partners

data class PartnersUiState(
    val loading: Boolean = true,
    val submitting: Boolean = false,
    val submitted: Boolean = false,
    val status: String? = null,
    val rejectionReason: String? = null,
    val createdAt: String? = null,
    val reason: String = "",
    val estimatedReach: String = "",
    val error: String? = null,
) {
    /**
     * A reason of only spaces gives false, as does any submission still in flight.
     */
    val canSubmit: Boolean get() =
        reason.isNotBlank() && estimatedReach.isNotBlank() && !submitting
}
