/*
 * Draws one entry of a lazy season row from the item index. It marks the entry as selected when
 * its season number matches the UI state, and a tap passes that SeasonSummary to onSelectSeason.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drasaren.app.domain.model.SeasonSummary
import com.drasaren.app.presentation.theme.DrasarenColors

// One season tab: its label and an underline that marks the selected season.
internal class SeasonTabItemContent(
    private val items: List<SeasonSummary>,
    private val state: PlayerUiState,
    private val onSelectSeason: (SeasonSummary) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items, or the lookup throws.
        val item = items[index]
            // A season is matched by number, not by object, so with selectedSeason 2 any summary
            // numbered 2 is highlighted.
            val selected = item.seasonNumber == state.selectedSeason
            Column(
                modifier = Modifier
                    .clickable { onSelectSeason(item) }
                    .padding(bottom = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A blank name falls back to the number, so season 3 named "  " shows "Saison 3".
                Text(
                    text = item.name.ifBlank { "Saison ${item.seasonNumber}" },
                    color = if (selected) Color.White else DrasarenColors.textMuted,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.height(8.dp))
                // Unselected tabs still draw a transparent 2 dp bar, so every tab keeps the same
                // height and labels don't shift when the selection moves; 50 percent corners round
                // the bar's ends.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp)
                        .clip(RoundedCornerShape(50))
                        .background(if (selected) DrasarenColors.brandRed else Color.Transparent)
                )
            }
    }
}
