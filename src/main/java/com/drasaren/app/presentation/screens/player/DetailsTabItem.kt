/*
 * Renders the cast member at a given index as an offline cast card, for use as the item content of
 * a lazy list over a fixed list of cast members.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drasaren.app.domain.model.CastMember
import com.drasaren.app.presentation.screens.offline_detail.OfflineCastCard

internal class DetailsTabItem(private val items: List<CastMember>) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
                                            // The index must lie within the list bounds, or the
                                            // lookup throws.
                                            OfflineCastCard(items[index])
    }
}
