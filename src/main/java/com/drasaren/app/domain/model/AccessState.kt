package com.drasaren.app.domain.model

/**
 * Access level of the account. [NONE] is the fallback for a missing or unknown value.
 */
enum class AccessState {
    ACTIVE,
    TRIAL_EXPIRED,
    SUBSCRIPTION_EXPIRED,
    NONE;

    companion object {
        /**
         * Matching is exact and case-sensitive, so null, blank or any other spelling gives NONE.
         */
        fun from(raw: String?): AccessState = when (raw) {
            "active" -> ACTIVE
            "trial_expired" -> TRIAL_EXPIRED
            "subscription_expired" -> SUBSCRIPTION_EXPIRED
            else -> NONE
        }
    }
}
