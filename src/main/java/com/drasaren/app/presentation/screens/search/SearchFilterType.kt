/*
 * Defines three catalog filter kinds, each carrying its French display label.
 */
package com.drasaren.app.presentation.screens.search

enum class SearchFilterType(val label: String) {
    MOVIE("Films"), TV("Séries"), ANIME("Animés")
}
