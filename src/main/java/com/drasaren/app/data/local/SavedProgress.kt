package com.drasaren.app.data.local

data class SavedProgress(
    val season: Int,
    val episode: Int,
    val positionSeconds: Int,
    val durationSeconds: Int,
    val updatedAtMs: Long
) {
    /** Considered finished and no longer worth offering to "resume" past this point. */
    val completed: Boolean get() = durationSeconds > 0 && positionSeconds >= durationSeconds * COMPLETED_RATIO

    /**
     * Worth showing a "Resume" affordance for — enough watched to be past the opening frames, but
     * not so far in that it's effectively done.
     */
    val resumable: Boolean get() = positionSeconds >= MIN_RESUME_SECONDS && !completed

    /** 0..1 share of the duration watched; 0 when the duration is unknown. */
    val fraction: Float
        get() = if (durationSeconds > 0) {
            (positionSeconds.toFloat() / durationSeconds.toFloat()).coerceIn(0f, 1f)
        } else {
            0f
        }

    companion object {
        const val MIN_RESUME_SECONDS = 10
        const val COMPLETED_RATIO = 0.95
    }
}
