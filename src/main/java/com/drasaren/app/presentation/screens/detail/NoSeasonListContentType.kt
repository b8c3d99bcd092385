package com.drasaren.app.presentation.screens.detail

import com.drasaren.app.domain.model.SeasonSummary

/** Default content type of the season list: no content type. */
object NoSeasonListContentType : (SeasonSummary) -> Nothing? {
    /**
     * Returns null for every season, so all season items share one content type.
     */
    override fun invoke(
        season: SeasonSummary,
    ): Nothing? = null
}
