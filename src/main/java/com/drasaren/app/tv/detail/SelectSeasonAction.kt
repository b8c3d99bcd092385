/*
 * Click handler that, when invoked, asks the view model to select the season number captured at
 * construction.
 */
package com.drasaren.app.tv.detail

import com.drasaren.app.domain.model.SeasonSummary
import com.drasaren.app.presentation.screens.detail.DetailViewModel

internal class SelectSeasonAction(
    private val viewModel: DetailViewModel,
    private val season: SeasonSummary,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectSeason(season.seasonNumber)
    }
}
