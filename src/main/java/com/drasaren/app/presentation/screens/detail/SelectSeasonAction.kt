/*
 * Binds one season to the view model, so a no-argument tap selects that season by its number.
 */
package com.drasaren.app.presentation.screens.detail

import com.drasaren.app.domain.model.SeasonSummary

internal class SelectSeasonAction(
    private val viewModel: DetailViewModel,
    private val season: SeasonSummary,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectSeason(
            season.seasonNumber,
        )
    }
}
