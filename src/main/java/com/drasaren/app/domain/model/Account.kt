package com.drasaren.app.domain.model

/**
 * The signed-in member's own account.
 */
data class Account(
    val email: String,
    val firstName: String?,
    val lastName: String?,
    val imageUrl: String?,
    val role: String,
    val subscription: SubscriptionInfo,
    val affiliate: AffiliateInfo?,
) {
    // Full name when available, otherwise the local part of the e-mail address.
    val displayName: String
        get() = listOfNotNull(firstName, lastName)
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .ifBlank { email.substringBefore("@") }

    /**
     * Only the exact lowercase string "admin" grants admin; any other role spelling does not.
     */
    val isAdmin: Boolean
        get() = role == "admin"
}
