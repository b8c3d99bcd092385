package com.drasaren.app.presentation

/**
 * True when [candidate] is a strictly newer version than [installed].
 * Compares numeric dot-separated components ("1.3.1" > "1.3.0"); non-digit
 * characters inside a component are dropped and missing components count as 0.
 * Equal or older versions return false.
 */
internal fun isNewerVersion(candidate: String, installed: String): Boolean {
    // A component too large for Int parses as 0, the same as an empty or non-numeric one.
    fun parts(s: String): List<Int> =
        s.split('.').map { part ->
            part.filter { it.isDigit() }.toIntOrNull() ?: 0
        }

    val a = parts(candidate)
    val b = parts(installed)
    for (i in 0 until maxOf(a.size, b.size)) {
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        // The first differing component decides, so "1.10" beats "1.9" because 10 > 9.
        if (x != y) return x > y
    }
    // Trailing zeros are padding, so "1.3" and "1.3.0" count as equal and give false.
    return false
}

/** How often we check whether a newer version exists: every 15 minutes. */
private const val UPDATE_CHECK_INTERVAL_MS = 15 * 60 * 1000L

// Rating nudge cadence: first appearance after 2 h, then again only every 96 h.
private const val RATE_PROMPT_FIRST_DELAY_MS = 2 * 60 * 60 * 1000L
private const val RATE_PROMPT_INTERVAL_MS = 96 * 60 * 60 * 1000L
// Delay before the rate nudge may appear.
private const val RATE_PROMPT_DELAY_MS = 30 * 1000L
