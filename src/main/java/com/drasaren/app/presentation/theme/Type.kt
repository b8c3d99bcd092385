/*
 * Builds the app's Material 3 typography by taking every text style of the library defaults and
 * swapping only its font family for the bundled Outfit font, so sizes, weights, line heights and
 * letter spacing stay at the Material values.
 */
package com.drasaren.app.presentation.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.drasaren.app.R

val outfitFontFamily = FontFamily(Font(R.font.outfit))

private val base = Typography()

val AppTypography = Typography(
    displayLarge = base.displayLarge.withOutfit(),
    displayMedium = base.displayMedium.withOutfit(),
    displaySmall = base.displaySmall.withOutfit(),
    headlineLarge = base.headlineLarge.withOutfit(),
    headlineMedium = base.headlineMedium.withOutfit(),
    headlineSmall = base.headlineSmall.withOutfit(),
    titleLarge = base.titleLarge.withOutfit(),
    titleMedium = base.titleMedium.withOutfit(),
    titleSmall = base.titleSmall.withOutfit(),
    bodyLarge = base.bodyLarge.withOutfit(),
    bodyMedium = base.bodyMedium.withOutfit(),
    bodySmall = base.bodySmall.withOutfit(),
    labelLarge = base.labelLarge.withOutfit(),
    labelMedium = base.labelMedium.withOutfit(),
    labelSmall = base.labelSmall.withOutfit(),
)

/**
 * copy keeps every other attribute of the receiver style, so each role differs from the default
 * only in its font.
 */
private fun TextStyle.withOutfit() = copy(fontFamily = outfitFontFamily)
