/*
 * Maps a lazy-list row index to its CastMember in items and renders it with OfflineCastCard, in
 * the same index-based shape as CastListKeyOf and CastListContentTypeOf.
 */
package com.drasaren.app.presentation.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drasaren.app.domain.model.CastMember
import com.drasaren.app.presentation.screens.offline_detail.OfflineCastCard

/**
 * Draws one OfflineCastCard per index, which must lie within items.
 */
class CastListItem(
    private val items: List<CastMember>,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * Looks the member up on every call, so a row shows whatever items holds at that index.
     */
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) { OfflineCastCard(member = items[index]) }
}
