package com.drasaren.app.presentation

/**
 * State of the in-app update download → install flow.
 * `null` progress means indeterminate.
 */
sealed interface UpdateInstallState {
    data object Idle : UpdateInstallState
    /**
     * Each progress change is published as a new Downloading value, because the data class is
     * immutable.
     */
    data class Downloading(val progress: Float?) : UpdateInstallState
    data object ReadyToInstall : UpdateInstallState
    data object NeedsPermission : UpdateInstallState
    data class Failed(val message: String) : UpdateInstallState
}
