package com.drasaren.app.presentation.navigation

/** Onglets de la barre de navigation. */
enum class MainTab(val route: String) {
    /**
     * Each route repeats the matching Routes constant, so both must change together.
     */
    HOME("home"),
    SEARCH("search"),
    DOWNLOADS("downloads"),
    FAVORITES("favorites"),
    SETTINGS("settings"),
}
