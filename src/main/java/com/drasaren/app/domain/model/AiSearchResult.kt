package com.drasaren.app.domain.model

/** An AI search response: the answer text plus the titles it returned. */
data class AiSearchResult(
    val answer: String,
    val poweredByAi: Boolean,
    val results: List<MediaItem>,
)
