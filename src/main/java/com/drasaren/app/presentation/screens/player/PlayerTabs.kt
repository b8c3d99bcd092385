/*
 * Lays out the phone player's area under the video. It shows an optional title block built from
 * the details, then a row of tab labels, then the body of the selected tab. All displayed data
 * comes from the state passed in. Tab, season, comment-draft and post actions go back to the view
 * model, while episode taps go to the caller's onPlayEpisode. The Episodes tab exists only for TV
 * media. Each tab body handles absent details or empty lists with a short message or with nothing.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.drasaren.app.domain.model.EpisodeItem
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.presentation.components.ExpandableOverview
import com.drasaren.app.presentation.theme.DrasarenColors

/** Onglets sous la vidéo (téléphone) : détails, épisodes d'une série, commentaires, titres similaires. */
@Composable
internal fun PlayerTabs(
    state: PlayerUiState,
    viewModel: PlayerViewModel,
    onPlayEpisode: (season: Int, episode: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read once into a local so that the null checks below smart-cast it.
    val details = state.details
    // The Episodes tab is kept only when the view model's media type is TV. The remaining tabs
    // stay in enum declaration order.
    val tabs = PlayerTab.entries.filter { it != PlayerTab.SEASON || viewModel.mediaType == MediaType.TV }
    Column(modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        if (details != null) {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 14.dp)) {
                Text(details.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // Each part is dropped when it is blank, non-positive or empty, and the parts are
                // joined with a wide bullet. For example, year "2021", rating 8.46 and genres
                // [Drame, Romance] give "2021  •  ★ 8.5  •  Drame · Romance". "%.1f" uses the
                // default locale, so the decimal separator may be a comma.
                val meta = buildList {
                    details.year?.takeIf { it.isNotBlank() }?.let { add(it) }
                    if (details.rating > 0) add("★ ${"%.1f".format(details.rating)}")
                    if (details.genres.isNotEmpty()) add(details.genres.joinToString(" · "))
                }.joinToString("  •  ")
                // With no year, rating or genres, both the spacer and the meta line are left out.
                if (meta.isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Text(meta, color = DrasarenColors.textMuted, fontSize = 12.sp)
                }
            }
        }
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            tabs.forEach { tab ->
                PlayerTabLabel(tab.label(), selected = state.selectedTab == tab) { viewModel.selectTab(tab) }
            }
        }
        Spacer(Modifier.height(14.dp))
        when (state.selectedTab) {
            // Without details, the Details tab body is empty and shows no placeholder message.
            PlayerTab.DETAILS -> if (details != null) {
                if (details.overview.isNotBlank()) {
                    ExpandableOverview(text = details.overview, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp))
                    Spacer(Modifier.height(20.dp))
                }
                if (details.cast.isNotEmpty()) {
                    TabSectionTitle("Distribution")
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // No key is given, so cast items are identified by their position in the
                        // list.
                        items(
                            count = details.cast.size,
                            contentType = DetailsTabContentTypeAt(DetailsTabNullContentType, details.cast),
                        ) { with(DetailsTabItem(details.cast)) { invoke(it) } }
                    }
                }
            }
            // Season chips appear only when the details list seasons. The episode area below
            // depends only on the loading flag and state.episodes.
            PlayerTab.SEASON -> {
                val seasons = details?.seasons.orEmpty()
                if (seasons.isNotEmpty()) {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(20.dp),
                    ) {
                        // Keys are season numbers, so each season keeps its item identity if the
                        // list changes. LazyRow requires keys to be unique, so two seasons with
                        // the same number would fail.
                        items(
                            count = seasons.size,
                            key = { seasons[it].seasonNumber },
                            contentType = ItemContentTypeLookup(NullContentTypeSelector, seasons),
                        ) { SeasonTabItemContent(seasons, state) { season -> viewModel.selectSeason(season.seasonNumber) }.invoke(this, it) }
                    }
                    Spacer(Modifier.height(12.dp))
                }
                // The loading flag is checked first, so an empty list during a fetch shows the
                // spinner and not the empty message.
                if (state.episodesLoading) {
                    Box(Modifier.fillMaxWidth().padding(24.dp), Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(22.dp), color = DrasarenColors.brandRed, strokeWidth = 2.dp)
                    }
                } else if (state.episodes.isEmpty()) {
                    TabEmptyText("Aucun épisode disponible pour cette saison.")
                } else {
                    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // An episode is marked as playing only when the browsed season equals the
                        // playing season and the episode numbers match. For example, playing S2E3
                        // while browsing season 1 marks none. A tap plays the browsed
                        // selectedSeason, not the season currently playing.
                        state.episodes.forEach { episode ->
                            EpisodeRow(
                                episode = episode,
                                playing = state.season == state.selectedSeason && state.episode == episode.episodeNumber,
                                onClick = { onPlayEpisode(state.selectedSeason, episode.episodeNumber) },
                            )
                        }
                    }
                }
            }
            PlayerTab.COMMENTS -> {
                Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The field shows state.commentDraft and sends each edit to the view model.
                    // Typed text therefore appears only after the view model updates that draft.
                    OutlinedTextField(
                        value = state.commentDraft,
                        onValueChange = viewModel::onCommentDraftChange,
                        modifier = Modifier.weight(1f),
                        placeholder = { Text("Ajouter un commentaire…", color = DrasarenColors.textDim, fontSize = 14.sp) },
                        shape = RoundedCornerShape(10.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = DrasarenColors.brandRed,
                            unfocusedBorderColor = DrasarenColors.inputBorder,
                            focusedContainerColor = DrasarenColors.inputBg,
                            unfocusedContainerColor = DrasarenColors.inputBg,
                            cursorColor = DrasarenColors.brandRed,
                        ),
                    )
                    // While a post is in progress, the spinner replaces the send button, so this
                    // row offers no second send.
                    if (state.postingComment) {
                        CircularProgressIndicator(
                            modifier = Modifier.padding(horizontal = 13.dp).size(22.dp),
                            color = DrasarenColors.brandRed,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        // The button is disabled for empty or whitespace-only drafts.
                        IconButton(onClick = viewModel::postComment, enabled = state.commentDraft.isNotBlank()) {
                            Icon(Icons.Filled.Send, contentDescription = "Publier", tint = DrasarenColors.brandRed)
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
                if (state.comments.isEmpty()) {
                    TabEmptyText("Aucun commentaire pour le moment.")
                } else {
                    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                        state.comments.forEach { comment ->
                            Row {
                                // The image loads asynchronously. The surface background fills the
                                // circle until it arrives or if loading fails.
                                AsyncImage(
                                    model = comment.profileImage,
                                    contentDescription = comment.profileName,
                                    modifier = Modifier.size(32.dp).clip(CircleShape).background(DrasarenColors.surface),
                                )
                                Spacer(Modifier.width(10.dp))
                                Column {
                                    Text(comment.profileName, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                    Spacer(Modifier.height(2.dp))
                                    Text(comment.content, color = Color(0xFFD4D4D8), fontSize = 13.sp, lineHeight = 18.sp)
                                }
                            }
                        }
                    }
                }
            }
            PlayerTab.SIMILAR -> {
                // A null details value or an empty list both lead to the same empty message.
                val similar = details?.similar.orEmpty()
                if (similar.isEmpty()) {
                    TabEmptyText("Aucun titre similaire.")
                } else {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Keys and content types come from helper objects built over the same
                        // list, so they index the list the same way the content does.
                        items(
                            count = similar.size,
                            key = SimilarTabItemKey(MediaItemKey, similar),
                            contentType = SimilarTabItemContentType(SimilarTabDefaultContentType, similar),
                        ) { SimilarTabItemContent(similar, SimilarItemClickNoOp).invoke(this, it) }
                    }
                }
            }
        }
        // This spacer leaves 32 dp of space after the last content of any tab.
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * The when is exhaustive, so a new PlayerTab entry won't compile until it is given a label here.
 */
private fun PlayerTab.label(): String = when (this) {
    PlayerTab.DETAILS -> "Détails"
    PlayerTab.SEASON -> "Épisodes"
    PlayerTab.COMMENTS -> "Commentaires"
    PlayerTab.SIMILAR -> "Similaires"
}

@Composable
private fun PlayerTabLabel(label: String, selected: Boolean, onClick: () -> Unit) {
    // The underline is as wide as the label: the column takes the label's width, not the row's.
    Column(Modifier.width(IntrinsicSize.Max).clickable(onClick = onClick).padding(bottom = 6.dp)) {
        Text(
            label,
            color = if (selected) Color.White else DrasarenColors.textMuted,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(8.dp))
        // The underline is always laid out and is only transparent when unselected, so selecting a
        // tab doesn't change its height.
        Box(
            Modifier.fillMaxWidth()
                .height(2.dp)
                .clip(RoundedCornerShape(50))
                .background(if (selected) DrasarenColors.brandRed else Color.Transparent),
        )
    }
}

@Composable
private fun TabSectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 10.dp),
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun TabEmptyText(text: String) {
    Text(text, modifier = Modifier.padding(horizontal = 16.dp), color = DrasarenColors.textMuted, fontSize = 12.sp)
}

@Composable
private fun EpisodeRow(episode: EpisodeItem, playing: Boolean, onClick: () -> Unit) {
    // The border is always present but transparent unless playing, so only its colour changes
    // between states.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(DrasarenColors.surface)
            .border(1.dp, if (playing) DrasarenColors.brandRed else Color.Transparent, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The thumbnail is 120 dp wide at 16:9, which is 67.5 dp high, and is cropped to fill. The
        // elevated background shows while loading or when no image loads.
        AsyncImage(
            model = episode.stillUrl,
            contentDescription = episode.name,
            modifier = Modifier.width(120.dp).aspectRatio(16f / 9f).clip(RoundedCornerShape(6.dp)).background(DrasarenColors.backgroundElevated),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                "${episode.episodeNumber}. ${episode.name}",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // While playing, the status text replaces the runtime. When not playing and with no
            // runtime, the line is left out. For example, runtime 45 gives "45 min".
            val sub = if (playing) "En cours de lecture" else episode.runtime?.let { "$it min" }
            if (sub != null) {
                Text(sub, color = if (playing) DrasarenColors.brandRed else DrasarenColors.textMuted, fontSize = 12.sp)
            }
            // A blank overview is skipped. Otherwise it is cut to two lines with an ellipsis, so
            // every row stays compact.
            if (episode.overview.isNotBlank()) {
                Text(
                    episode.overview,
                    color = DrasarenColors.textMuted,
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
