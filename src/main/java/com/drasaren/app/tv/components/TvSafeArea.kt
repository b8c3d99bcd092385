package com.drasaren.app.tv.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Marges de sécurité (overscan) Android TV : 48 dp à gauche et à droite. */
val tvSafeHorizontal: Dp = 48.dp

/** Marges de sécurité (overscan) Android TV : 27 dp en haut et en bas. */
val tvSafeVertical: Dp = 27.dp
