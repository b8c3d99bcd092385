/*
 * Holds the premium block dialog's two row-slot labels as composable singletons that capture
 * nothing, both bold at 15 sp.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsPremiumBlockDialog {
    // Lambdas composables sans capture, partagées en singleton.

    @JvmField
    var lambda1: @Composable RowScope.() -> Unit =
        @Composable {
            // No colour is set, so the text takes the content colour provided by the enclosing
            // slot.
            Text("Passer à l'abonnement", fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }

    @JvmField
    var lambda2: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Plus tard", fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
}
