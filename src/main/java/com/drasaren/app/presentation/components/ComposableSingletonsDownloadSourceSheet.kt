/*
 * Holds one RowScope composable lambda with the retry label, created once with the object and
 * reused by whichever button slot takes it.
 */
@file:Suppress("ktlint:standard:filename")

package com.drasaren.app.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Shared button content used by DownloadSourceSheet.
internal object `ComposableSingletonsDownloadSourceSheetKt` {
    /**
     * No color is set, so the text takes the content color that the enclosing button provides.
     */
    internal val retryLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Réessayer",
                fontWeight = FontWeight.SemiBold,
            )
        }
}
