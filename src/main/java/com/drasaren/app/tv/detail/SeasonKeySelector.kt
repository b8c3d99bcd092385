/*
 * Uses a season's seasonNumber as its key, so equal numbers share keys.
 */
package com.drasaren.app.tv.detail

import com.drasaren.app.domain.model.SeasonSummary

internal object SeasonKeySelector : (SeasonSummary) -> Any {
    override fun invoke(season: SeasonSummary): Any =
        season.seasonNumber
}
