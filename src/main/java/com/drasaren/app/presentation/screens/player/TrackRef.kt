/*
 * Pairs a Media3 track group with an index inside that group.
 */
package com.drasaren.app.presentation.screens.player

import androidx.media3.common.Tracks

internal data class TrackRef(
    val group: Tracks.Group,
    val index: Int,
)
