/*
 * Defines the account drawer's fixed set of rows as enum constants. Each constant carries a French
 * label and an outlined Material icon, so code that builds the drawer can read both values from a
 * single constant.
 */
package com.drasaren.app.presentation.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material.icons.outlined.CardMembership
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SwitchAccount
import androidx.compose.ui.graphics.vector.ImageVector

/** Account-drawer rows in display order: label + vector icon, bundled once. */
enum class AccountDrawerItem(val label: String, val icon: ImageVector) {
    /**
     * The order of these declarations is the order of entries and of ordinals, so reordering the
     * constants reorders the drawer rows.
     */
    FAVORITES("Mes Favoris", Icons.Outlined.FavoriteBorder),
    DOWNLOADS("Téléchargements", Icons.Outlined.FileDownload),
    SWITCH_PROFILE("Changer de profil", Icons.Outlined.SwitchAccount),
    SETTINGS("Paramètres", Icons.Outlined.Settings),
    SUBSCRIPTION("Abonnements", Icons.Outlined.CardMembership),
    ADMIN("Administration", Icons.Outlined.AdminPanelSettings),
}
