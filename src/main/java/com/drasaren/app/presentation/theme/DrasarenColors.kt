/*
 * Defines the app's fixed palette as fully opaque ARGB Compose colors in a single object, grouped
 * by role. Theme.kt reads brandRed, textPrimary, background and surface from it to build the
 * Material dark color scheme.
 */
package com.drasaren.app.presentation.theme

import androidx.compose.ui.graphics.Color

/**
 * Color palette for the app's dark theme.
 */
object DrasarenColors {
    // Brand
    val brandRed = Color(0xFFE50914)
    val brandRedHover = Color(0xFFF40612)
    val brandDarkRed = Color(0xFFB91C1C)

    // Backgrounds
    val background = Color(0xFF000000)
    val backgroundElevated = Color(0xFF0A0A0A)
    val authBackground = Color(0xFF000000)
    val surface = Color(0xFF141414)
    /**
     * Same value as surface, but a separate field, so changing one leaves the other as it is.
     */
    val surfaceCard = Color(0xFF141414)
    val authCard = Color(0xFF15151C)
    val otpCard = Color(0xFF18181D)

    // Borders and inputs
    val border = Color(0xFF262626)
    val borderMuted = Color(0xFF1F1F1F)
    val inputBg = Color(0xFF0E0E13)
    /**
     * Shares its value with border and is likewise independent of it.
     */
    val inputBorder = Color(0xFF262626)

    // OTP slots
    val otpSlot = Color(0xFF202027)
    val otpSlotBorder = Color(0xFF2E2E38)
    val otpSlotActive = Color(0xFF6B6B7A)

    // Text
    val textPrimary = Color(0xFFFFFFFF)
    val textMuted = Color(0xFFA3A3A3)
    val textSecondary = Color(0xFF8E8E9F)
    val textDim = Color(0xFF636373)

    // Status
    val emerald = Color(0xFF10B981)
    val amber = Color(0xFFFBBF24)
    val warningBg = Color(0xFF201714)
    val warningBorder = Color(0xFF48281D)
    val warningText = Color(0xFFD77843)

    /**
     * Colors outside the groups above; searchInput has the same value as surface.
     */
    val profileTeal = Color(0xFF2F7562)
    val addProfileBg = Color(0xFF1F2937)
    val searchInput = Color(0xFF141414)
    val aiCardTop = Color(0xFF18141D)
    val danger = Color(0xFFEF4444)
}
