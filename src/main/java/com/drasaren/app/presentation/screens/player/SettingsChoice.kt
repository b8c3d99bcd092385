/*
 * One selectable settings option: an id, a display label and a selected flag.
 */
package com.drasaren.app.presentation.screens.player

internal data class SettingsChoice(val id: String, val label: String, val selected: Boolean)
