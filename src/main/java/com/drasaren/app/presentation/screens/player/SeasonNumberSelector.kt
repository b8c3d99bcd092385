/*
 * Maps a season summary to its seasonNumber, typed as Any? for generic callers.
 */
package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.SeasonSummary

internal object SeasonNumberSelector : (SeasonSummary) -> Any? {
    override fun invoke(season: SeasonSummary): Any? {
        return season.seasonNumber
    }
}
