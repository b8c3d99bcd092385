package com.drasaren.app.domain.model

/**
 * État d'accès de l'utilisateur :
 *  - [active] : l'utilisateur peut regarder.
 *  - [plan]   : palier de l'abonnement, ou null.
 *  - [expiresAt] : fin de la période en cours, ou null sans période.
 *  - [accessState] : état d'accès complet.
 *  - [isTrialing] : true pendant la période d'essai.
 */
data class SubscriptionInfo(
    val active: Boolean,
    val plan: String?,
    val expiresAt: String?,
    val accessState: AccessState = AccessState.NONE,
    val isTrialing: Boolean = false,
) {
    /** Vrai si l'utilisateur a un accès payant actif (hors essai). */
    val hasPaidAccess: Boolean
        get() = active && !isTrialing
}
