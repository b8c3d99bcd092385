package com.drasaren.app.tv.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial state for the key of the last focused card
internal val LastFocusedKeyInit: () -> MutableState<String?> = { mutableStateOf(null) }
