/*
 * Builds the history rows: suggestions load concurrently while resume items are mapped, and each
 * row is added only when it has items, so the result holds zero, one or two rows.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.domain.model.HistoryItem

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun CatalogRepository.loadHistoryRows(history: List<HistoryItem>): List<CatalogRow> = coroutineScope {
    val suggestions = async { loadSuggestions(history) }
    val continueWatching = history.mapNotNull { it.toResumeItem() }

    buildList {
        if (continueWatching.isNotEmpty()) {
            add(CatalogRow("Continuer la lecture", continueWatching))
        }
        // The continue-watching row always comes before suggestions.
        val suggestionItems = suggestions.await().takeIf { it.isNotEmpty() }
        if (suggestionItems != null) {
            add(CatalogRow("Suggestions pour vous", suggestionItems))
        }
    }
}
