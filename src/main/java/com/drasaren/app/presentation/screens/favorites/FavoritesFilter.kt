/*
 * Lists the favorites filter choices, each with its French display label.
 */
package com.drasaren.app.presentation.screens.favorites

enum class FavoritesFilter(val label: String) {
    ALL("Tous"),
    MOVIES("Films"),
    SERIES("Séries")
}
