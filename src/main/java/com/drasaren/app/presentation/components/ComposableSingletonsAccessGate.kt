/*
 * Holds two fixed button contents as composable lambdas with a RowScope receiver, so they fit any
 * Row-based content slot: a muted sign-out label and a white icon-plus-label download action. Each
 * lambda is built once when the object initializes and is reused on every composition, and neither
 * reads parameters or state.
 */
@file:Suppress("ktlint:standard:filename")

package com.drasaren.app.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drasaren.app.presentation.theme.DrasarenColors

// Shared button contents used by AccessGate.
internal object `ComposableSingletonsAccessGateKt` {
    /**
     * The sign-out text uses textMuted at 14 sp with Medium weight, so it reads quieter than the
     * white SemiBold download label in lambda_2.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Se déconnecter",
                color = DrasarenColors.textMuted,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }

    /**
     * The RowScope lays out the icon, an 8 dp gap and the text left to right; contentDescription
     * is null because the adjacent text already names the action.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Filled.FileDownload,
                contentDescription = null,
                tint = Color.White,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "Accéder à mes téléchargements",
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
            )
        }
}
