/*
 * Holds the login screen's form state, from which canSubmit is recomputed on each read.
 */
package com.drasaren.app.presentation.screens.auth

data class LoginUiState(
    val email: String = "",
    val termsAccepted: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    /** Non nul déclenche la navigation vers l'écran OTP. */
    val codeSentTo: String? = null,
) {
    val canSubmit: Boolean
        get() = !isLoading && termsAccepted && email.contains("@") && email.substringAfter("@").contains(".")
}
