/*
 * Provides the white, semibold "Réessayer" label for a button on the detail screen.
 */
package com.drasaren.app.presentation.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * It is an extension on RowScope, so it can be passed where a button's row content is expected.
 */
internal val DetailScreenButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Réessayer", color = Color.White, fontWeight = FontWeight.SemiBold)
}
