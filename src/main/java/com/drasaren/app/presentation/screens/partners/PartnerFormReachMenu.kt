/*
 * Returns a composable lambda that draws the reach dropdown, sharing reachExpanded with the arrow
 * icon so dismissing or choosing an option closes the menu through the same flag.
 */
package com.drasaren.app.presentation.screens.partners

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.drasaren.app.data.repository.PartnersRepository

internal fun partnerFormReachMenu(
    reachExpanded: MutableState<Boolean>,
    viewModel: PartnersViewModel
): @Composable () -> Unit = {
    DropdownMenu(
        expanded = reachExpanded.value,
        onDismissRequest = { reachExpanded.value = false },
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Each pair gives the value passed to the view model and the white label shown; a click
        // records the value first, then collapses the menu.
        PartnersRepository.REACH_OPTIONS.forEach { (value, label) ->
            DropdownMenuItem(
                text = { Text(label, color = Color.White) },
                onClick = {
                    viewModel.onReachChange(value)
                    reachExpanded.value = false
                },
            )
        }
    }
}
