package com.drasaren.app.presentation.theme

import androidx.compose.ui.graphics.Color

/**
 * Color palette for the app's dark theme.
 */
object DrasarenColors {
    // Brand
    val BrandRed = Color(0xFFE50914)
    /**
     * Values are 0xAARRGGBB; the leading FF keeps each color fully opaque.
     */
    val BrandRedHover = Color(0xFFF40612)
    val BrandDarkRed = Color(0xFFB91C1C)

    // Backgrounds
    val Background = Color(0xFF000000)
    val BackgroundElevated = Color(0xFF0A0A0A)
    /**
     * Same value as Background, but a separate property, so the auth screens can be recolored
     * alone.
     */
    val AuthBackground = Color(0xFF000000)
    val Surface = Color(0xFF141414)
    /**
     * Same value as Surface; changing one leaves the other as is.
     */
    val SurfaceCard = Color(0xFF141414)
    val AuthCard = Color(0xFF15151C)
    val OtpCard = Color(0xFF18181D)

    // Borders and inputs
    val Border = Color(0xFF262626)
    val BorderMuted = Color(0xFF1F1F1F)
    val InputBg = Color(0xFF0E0E13)
    val InputBorder = Color(0xFF262626)

    // OTP slots
    val OtpSlot = Color(0xFF202027)
    val OtpSlotBorder = Color(0xFF2E2E38)
    val OtpSlotActive = Color(0xFF6B6B7A)

    // Text
    val TextPrimary = Color(0xFFFFFFFF)
    val TextMuted = Color(0xFFA3A3A3)
    val TextSecondary = Color(0xFF8E8E9F)
    val TextDim = Color(0xFF636373)

    // Status
    val Emerald = Color(0xFF10B981)
    val Amber = Color(0xFFFBBF24)
    val WarningBg = Color(0xFF201714)
    val WarningBorder = Color(0xFF48281D)
    val WarningText = Color(0xFFD77843)

    val ProfileTeal = Color(0xFF2F7562)
    val AddProfileBg = Color(0xFF1F2937)
    val SearchInput = Color(0xFF141414)
    val AiCardTop = Color(0xFF18141D)
}
