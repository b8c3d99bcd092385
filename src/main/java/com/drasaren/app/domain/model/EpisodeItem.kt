/*
 * Immutable episode entry where stillUrl and runtime are nullable but episodeNumber is always set.
 */
package com.drasaren.app.domain.model

data class EpisodeItem(
    val episodeNumber: Int,
    val name: String,
    val overview: String,
    val stillUrl: String?,
    val runtime: Int?,
)
