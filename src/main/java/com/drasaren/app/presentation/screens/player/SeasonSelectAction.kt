/*
 * Zero-argument action bound to one season that passes that season's number to onSelectSeason when
 * invoked.
 */
package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.SeasonSummary

internal class SeasonSelectAction(
    private val onSelectSeason: (Int) -> Unit,
    private val season: SeasonSummary
) : () -> Unit {
    override fun invoke() {
        onSelectSeason(season.seasonNumber)
    }
}
