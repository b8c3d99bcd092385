/*
 * Function object that maps a SeasonSummary to its seasonNumber; as an object, one instance is
 * shared everywhere.
 */
package com.drasaren.app.presentation.screens.offline_detail

import com.drasaren.app.domain.model.SeasonSummary

internal object SeasonNumberOf : (com.drasaren.app.domain.model.SeasonSummary) -> Int {
    override fun invoke(s: SeasonSummary): Int = s.seasonNumber
}
