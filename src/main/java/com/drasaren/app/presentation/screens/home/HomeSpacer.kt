/*
 * Inserts a fixed 8 dp vertical gap, declared on the lazy-item receiver so it can only be called
 * inside a lazy list item.
 */
package com.drasaren.app.presentation.screens.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.HomeSpacer() {
    Spacer(Modifier.height(8.dp))
}
