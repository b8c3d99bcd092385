/*
 * Each tab pairs the route string used for navigation with the French label shown for it in the
 * bar.
 */
package com.drasaren.app.tv.components

/** Onglets de la barre supérieure TV, dans l'ordre d'affichage ; [route] est la destination du NavHost. */
enum class TvTab(val route: String, val label: String) {
    HOME("home", "Accueil"),
    SEARCH("search", "Recherche"),
    FAVORITES("favorites", "Ma liste"),
    SETTINGS("settings", "Paramètres"),
}
