/*
 * Builds account data from the remote api: a checked payment link and an Account assembled from
 * the me() response. Both methods run inside runCatching, so network errors and the error() calls
 * for missing data reach callers as failed Results rather than thrown exceptions. The singleton
 * keeps no state beyond the injected api.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.remote.drasaren.DrasarenApi
import com.drasaren.app.domain.model.AccessState
import com.drasaren.app.domain.model.Account
import com.drasaren.app.domain.model.AffiliateInfo
import com.drasaren.app.domain.model.SubscriptionInfo
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AccountRepository @Inject constructor(private val api: DrasarenApi) {

    /** Lien de paiement ; seule une URL commençant par "http" est acceptée. */
    suspend fun paymentLinkUrl(): Result<String> = runCatching {
        api.paymentLink().url?.takeIf { it.startsWith("http") }
            ?: error("Lien de paiement indisponible.")
    }

    suspend fun load(): Result<Account> = runCatching {
        val me = api.me()
        val u = me.user ?: error("Compte introuvable.")
        val sub = me.subscription
        // Whatever the server's accessState maps to, hasActiveSubscription true forces ACTIVE.
        val state = AccessState.from(sub?.accessState)
            .let { if (sub?.hasActiveSubscription == true) AccessState.ACTIVE else it }
            .let { if (it == AccessState.NONE) AccessState.NONE else it }
        // Missing fields fall back: email to an empty string, role to "user", and the boolean
        // flags to false unless the server sent true.
        Account(
            email = u.email.orEmpty(),
            firstName = u.firstName,
            lastName = u.lastName,
            imageUrl = u.imageUrl,
            role = u.role ?: "user",
            subscription = SubscriptionInfo(
                active = sub?.hasActiveSubscription == true,
                plan = sub?.subscription?.plan,
                expiresAt = sub?.subscription?.expiresAt,
                accessState = state,
                isTrialing = sub?.isTrialing == true,
            ),
            affiliate = me.affiliate?.code?.let {
                // No affiliate info is built without a code; missing numbers default to zero and
                // isActive to false.
                AffiliateInfo(
                    code = it,
                    discount = me.affiliate.discount ?: 0,
                    commission = me.affiliate.commission ?: 0,
                    usageCount = me.affiliate.usageCount ?: 0,
                    totalEarned = me.affiliate.totalEarned ?: 0L,
                    availableBalance = me.affiliate.availableBalance ?: 0L,
                    isActive = me.affiliate.isActive == true,
                )
            },
        )
    }
}
