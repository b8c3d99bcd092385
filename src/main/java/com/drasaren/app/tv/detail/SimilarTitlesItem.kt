/*
 * Draws the similar-titles section as a bold heading above a horizontally scrolling row of poster
 * cards built from details.similar. Clicking a card passes its MediaItem to onMediaClick. The
 * heading's start padding and the row's horizontal content padding both use tvSafeHorizontal, so
 * the first card lines up with the text.
 */
package com.drasaren.app.tv.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drasaren.app.domain.model.MediaDetails
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.tv.components.TvPosterCard
import com.drasaren.app.tv.components.tvSafeHorizontal

@Composable
internal fun LazyItemScope.SimilarTitlesItem(details: MediaDetails, onMediaClick: (MediaItem) -> Unit) {
        Column {
            Text(
                "Titres similaires",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = tvSafeHorizontal, bottom = 12.dp),
            )
            LazyRow(
                contentPadding = PaddingValues(horizontal = tvSafeHorizontal, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                // Each key joins media type and id, so an id shared by two media types still gives
                // two distinct keys, but a repeated type-and-id pair in similar makes a duplicate
                // key, which LazyRow rejects.
                items(details.similar, key = { "${it.mediaType}_${it.id}" }) {
                    TvPosterCard(it) { item: MediaItem -> onMediaClick(item) }
                }
            }
        }
}
