@file:Suppress("ktlint:standard:filename")

package com.drasaren.app.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.drasaren.app.presentation.theme.DrasarenColors

// Shared button contents used by UpdateRequiredScreen.
internal object `ComposableSingletonsUpdateRequiredScreenKt` {
    /**
     * The download label is white, while cancelLabel uses textMuted, so cancelling reads as the
     * secondary choice.
     */
    internal val openSiteLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Télécharger depuis le site",
                color = Color.White,
            )
        }

    internal val cancelLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Annuler",
                color = DrasarenColors.textMuted,
            )
        }
}
