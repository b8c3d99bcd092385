/*
 * Holds three fixed composable lambdas for a rating dialog: two RowScope button labels and a
 * text-field placeholder. They differ only in text, color and weight, and each is created once
 * with the object without state.
 */
@file:Suppress("ktlint:standard:filename")

package com.drasaren.app.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import com.drasaren.app.presentation.theme.DrasarenColors

// Shared button and label contents used by RateAppDialog.
internal object `ComposableSingletonsRateAppDialogKt` {
    /**
     * White SemiBold sets this close label apart from the muted textMuted label in laterLabel.
     */
    internal val closeLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Fermer",
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
            )
        }

    /**
     * Having no RowScope receiver fits a text field's placeholder slot rather than a button, and
     * textDim marks the text as a hint.
     */
    internal val commentPlaceholder: @Composable () -> Unit =
        {
            Text(
                text = "Votre avis (facultatif)",
                color = DrasarenColors.textDim,
            )
        }

    /**
     * No fontWeight is set, so this label keeps the default weight, unlike closeLabel.
     */
    internal val laterLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Plus tard",
                color = DrasarenColors.textMuted,
            )
        }
}
