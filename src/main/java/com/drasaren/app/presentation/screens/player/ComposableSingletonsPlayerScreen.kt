/*
 * Defines composable lambdas for the player screen that capture nothing: white 20 dp settings and
 * back icons, and white semibold labels. Each is built once when the object is first used, so
 * callers can pass the same instance every time. As @JvmField vars they are exposed as plain
 * fields with no getter.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsPlayerScreen {
    // Lambdas composables sans capture, partagées en singleton.

    @JvmField
    var settingsIcon: @Composable () -> Unit =
        @Composable {
            // contentDescription gives accessibility services a label, since the icon shows no
            // text.
            Icon(
                imageVector = Icons.Filled.Settings,
                contentDescription = "Paramètres",
                modifier = Modifier.size(20.dp),
                tint = Color.White,
            )
        }

    @JvmField
    var backIcon: @Composable () -> Unit =
        @Composable {
            // Same size and tint as settingsIcon, so the two icons look alike.
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = "Retour",
                modifier = Modifier.size(20.dp),
                tint = Color.White,
            )
        }

    /**
     * The RowScope receiver lets this fit a row content slot, such as a Material3 Button's
     * content. retryLabel has the same shape.
     */
    @JvmField
    var subscriptionsLabel: @Composable RowScope.() -> Unit =
        @Composable {
            // The colour is fixed to white here and overrides any content colour the enclosing
            // slot provides.
            Text("Voir les abonnements", color = Color.White, fontWeight = FontWeight.SemiBold)
        }

    @JvmField
    var retryLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Réessayer", color = Color.White, fontWeight = FontWeight.SemiBold)
        }
}
