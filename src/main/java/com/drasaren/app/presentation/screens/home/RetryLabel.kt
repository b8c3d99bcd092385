/*
 * Draws the retry text in white semibold; the RowScope receiver means it can only be called within
 * a Row's content.
 */
package com.drasaren.app.presentation.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.RetryLabel() {
    Text("Réessayer", color = Color.White, fontWeight = FontWeight.SemiBold)
}
