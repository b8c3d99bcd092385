/*
 * Supplies a stateless composable lambda, created once at top level, that draws a fixed French
 * prompt for the partner reason input.
 */
package com.drasaren.app.presentation.screens.partners

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Prompt text drawn in the dim theme colour rather than white.
 */
internal val partnerReasonPlaceholder = @Composable {
    Text(
        "Décrivez votre audience, vos réseaux sociaux, votre projet...",
        color = DrasarenColors.textDim,
    )
}
