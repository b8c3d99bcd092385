/*
 * Builds the trailing icon for the reach dropdown field; the arrow's direction follows the shared
 * expanded flag, read on each composition.
 */
package com.drasaren.app.presentation.screens.partners

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Opt-in is required because ExposedDropdownMenuDefaults is experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal fun partnerFormReachArrow(
    reachExpanded: MutableState<Boolean>
): @Composable () -> Unit = {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = reachExpanded.value)
}
