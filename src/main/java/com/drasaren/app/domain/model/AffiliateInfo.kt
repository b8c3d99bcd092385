/*
 * Immutable affiliate figures, carried when present as the nullable affiliate field of Account.
 */
package com.drasaren.app.domain.model

data class AffiliateInfo(
    val code: String,
    val discount: Int,
    val commission: Int,
    val usageCount: Int,
    val totalEarned: Long,
    val availableBalance: Long,
    val isActive: Boolean,
)
