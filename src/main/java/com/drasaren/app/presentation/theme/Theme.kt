/*
 * Wraps content in a Material 3 theme with one fixed dark color scheme and AppTypography, with no
 * light or dynamic variant. Outside the editor preview, it also paints the status and navigation
 * bars with the scheme's background.
 */
package com.drasaren.app.presentation.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Built once when the file loads; onSecondary, tertiary and onTertiary use literal colors instead
 * of palette entries.
 */
private val DrasarenDarkColorScheme = darkColorScheme(
    primary = DrasarenColors.brandRed,
    onPrimary = DrasarenColors.textPrimary,
    secondary = Color(0xFF333333),
    onSecondary = Color.White,
    tertiary = Color.White,
    onTertiary = Color.Black,
    background = DrasarenColors.background,
    onBackground = Color.White,
    surface = DrasarenColors.surface,
    onSurface = Color.White,
)

@Composable
fun DrasarenTheme(
    content: @Composable () -> Unit
) {
    val colorScheme = DrasarenDarkColorScheme
    val view = LocalView.current
    // The editor preview has no real Activity window, so the window calls below are skipped there.
    if (!view.isInEditMode) {
        // Match the system bars to the app background with light icons
        SideEffect {
            // SideEffect runs after every successful composition, so the bar colors are applied
            // again each time.
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.background.toArgb()
            window.navigationBarColor = colorScheme.background.toArgb()
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }
    MaterialTheme(
        colorScheme = colorScheme,
        typography = AppTypography,
        content = content,
    )
}
