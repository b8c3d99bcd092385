/*
 * Returns a season's number, which makes it usable as a per-season key function, for example with
 * SeasonListKeyOf.
 */
package com.drasaren.app.presentation.screens.detail

import com.drasaren.app.domain.model.SeasonSummary

internal object SeasonNumberOf : (SeasonSummary) -> Int {
    override fun invoke(
        season: SeasonSummary,
    ): Int = season.seasonNumber
}
