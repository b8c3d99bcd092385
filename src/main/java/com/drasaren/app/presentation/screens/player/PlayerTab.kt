/*
 * The player screen's four tabs, with DETAILS first and SIMILAR last.
 */
package com.drasaren.app.presentation.screens.player

enum class PlayerTab { DETAILS, SEASON, COMMENTS, SIMILAR }
