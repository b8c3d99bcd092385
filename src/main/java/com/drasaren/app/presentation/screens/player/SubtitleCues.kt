package com.drasaren.app.presentation.screens.player

/**
 * La réplique à afficher à la position courante, ou null.
 *
 * Recherche dichotomique (O(log n)) de la dernière réplique commencée, puis
 * remontée d'au plus 4 répliques pour gérer les répliques superposées.
 */
internal fun List<SubtitleCue>.activeAt(positionMs: Long): SubtitleCue? {
    // The list must be sorted by startMs, as parseVtt returns it.
    var lo = 0
    var hi = size - 1
    var idx = -1
    while (lo <= hi) {
        val mid = (lo + hi) ushr 1
        if (this[mid].startMs <= positionMs) {
            idx = mid
            lo = mid + 1
        } else {
            hi = mid - 1
        }
    }
    var steps = 0
    // Checks at most four cues back, latest start first, so longer overlaps return null.
    while (idx >= 0 && steps < 4) {
        val cue = this[idx]
        if (positionMs <= cue.endMs) return cue
        idx -= 1
        steps++
    }
    return null
}
