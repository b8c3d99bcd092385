/*
 * Describes one playable stream source; sizeBytes is null and recommended is false unless set.
 */
package com.drasaren.app.domain.model

data class StreamOption(
    val provider: String,
    val streamUrl: String,
    val format: StreamFormat,
    val maxQuality: Int?,
    val audioLang: String?,
    val audioConfirmedFrench: Boolean,
    val sizeBytes: Long? = null,
    val recommended: Boolean = false,
)
