/*
 * Settings screen state, which starts in loading with no account or error.
 */
package com.drasaren.app.presentation.screens.settings

import com.drasaren.app.domain.model.Account

data class SettingsUiState(
    val loading: Boolean = true,
    val account: Account? = null,
    val error: String? = null,
)
