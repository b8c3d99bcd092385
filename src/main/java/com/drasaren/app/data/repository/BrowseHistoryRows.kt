/*
 * Passes the history list straight to historyRows and returns its rows unchanged.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.domain.model.HistoryItem

suspend fun CatalogRepository.browseHistoryRows(history: List<HistoryItem>): List<CatalogRow> =
    historyRows(history)
