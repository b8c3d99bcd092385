package com.drasaren.app.data.repository

/** Handle for an in-progress sign-in. */
data class SignInAttempt(
    val signInId: String,
    val emailAddressId: String,
    val email: String,
)
