/*
 * Describes one season; its poster and air date may be null.
 */
package com.drasaren.app.domain.model

data class SeasonSummary(
    val seasonNumber: Int,
    val name: String,
    val episodeCount: Int,
    val posterUrl: String?,
    val airDate: String?,
)
