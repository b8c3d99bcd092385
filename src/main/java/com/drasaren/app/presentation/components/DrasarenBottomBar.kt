package com.drasaren.app.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drasaren.app.presentation.navigation.MainTab
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Marge basse que les écrans à onglets laissent sous leur contenu défilant, pour que la barre
 * flottante (64 dp + 10 dp de marge) ne masque pas la fin de la liste.
 */
val floatingBottomBarClearance: Dp = 84.dp

/** Barre d'onglets flottante, un onglet par [MainTab] dans l'ordre de l'enum. */
@Composable
fun DrasarenBottomBar(
    selectedTab: MainTab,
    onTabSelected: (MainTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .navigationBarsPadding()
            .padding(horizontal = 12.dp, vertical = 10.dp)
            .fillMaxWidth()
            .height(64.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(DrasarenColors.surface.copy(alpha = 0.97f))
            .border(1.dp, DrasarenColors.border, RoundedCornerShape(18.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MainTab.entries.forEach { tab ->
            val selected = tab == selectedTab
            val (label, icon) = when (tab) {
                MainTab.HOME -> "Accueil" to Icons.Outlined.Home
                MainTab.SEARCH -> "Recherche" to Icons.Outlined.Search
                MainTab.DOWNLOADS -> "Téléchargements" to Icons.Outlined.FileDownload
                MainTab.FAVORITES -> "Favoris" to Icons.Outlined.FavoriteBorder
                MainTab.SETTINGS -> "Paramètres" to Icons.Outlined.Settings
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clickable { onTabSelected(tab) },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Icon(icon, null, Modifier.size(22.dp), tint = if (selected) DrasarenColors.brandRed else DrasarenColors.textMuted)
                Spacer(Modifier.height(3.dp))
                Text(
                    label,
                    color = if (selected) Color.White else DrasarenColors.textMuted,
                    fontSize = 10.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
