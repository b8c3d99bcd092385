package com.drasaren.app.presentation.screens.player

/** Delays between successive subtitle polls, in milliseconds. */
internal val SUBTITLE_POLL_DELAYS_MS: List<Long> = listOf(
    2_000L, 4_000L, 6_000L, 8_000L, 10_000L, 12_000L,
    14_000L, 16_000L, 18_000L, 20_000L,
    22_000L, 24_000L, 27_000L, 30_000L,
    34_000L, 38_000L, 43_000L, 50_000L,
    60_000L,
)
