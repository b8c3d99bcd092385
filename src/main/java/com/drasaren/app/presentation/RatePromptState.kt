package com.drasaren.app.presentation

/**
 * UI state of the rating prompt: whether it is shown, a rating is being
 * submitted, the submission finished, and an optional error message.
 */
data class RatePromptState(
    val visible: Boolean = false,
    val submitting: Boolean = false,
    val done: Boolean = false,
    val error: String? = null,
)
