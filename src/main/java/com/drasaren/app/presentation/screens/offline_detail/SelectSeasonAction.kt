/*
 * A no-argument callback that asks the view model to select the captured season's number each time
 * it runs.
 */
package com.drasaren.app.presentation.screens.offline_detail

import com.drasaren.app.domain.model.SeasonSummary

internal class SelectSeasonAction(
    private val viewModel: OfflineDetailViewModel,
    private val season: SeasonSummary,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectSeason(season.seasonNumber)
    }
}
