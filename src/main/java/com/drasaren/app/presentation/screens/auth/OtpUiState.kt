/*
 * Holds the OTP screen's state. The resend countdown starts at 30 seconds and the code must be six
 * characters long.
 */
package com.drasaren.app.presentation.screens.auth

data class OtpUiState(
    val email: String = "",
    val code: String = "",
    val isVerifying: Boolean = false,
    val resendCountdown: Int = RESEND_DELAY_SECONDS,
    val error: String? = null,
    val verified: Boolean = false,
) {
    /**
     * Counts characters only, not digits: "12345" fails, and so does any input while a
     * verification is running.
     */
    val canSubmit: Boolean
        get() = code.length == CODE_LENGTH && !isVerifying

    companion object {
        const val CODE_LENGTH = 6
        const val RESEND_DELAY_SECONDS = 30
    }
}
