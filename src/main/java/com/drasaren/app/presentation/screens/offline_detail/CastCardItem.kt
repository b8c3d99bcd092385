/*
 * Draws the cast member at a lazy-list index with OfflineCastCard.
 */
package com.drasaren.app.presentation.screens.offline_detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.drasaren.app.domain.model.CastMember

class CastCardItem(
    private val items: List<CastMember>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws; the scope only serves as
        // receiver.
        val member = scope.run { items[index] }
        OfflineCastCard(member)
    }
}
