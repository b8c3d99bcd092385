/*
 * Renders the TV detail view for one title from the state flow of DetailViewModel. Until details
 * arrive it shows a centered spinner, or an error with a retry button. Once they arrive it draws a
 * cropped backdrop under two gradient scrims and a single vertical lazy list with a hero block,
 * seasons and episodes for series, cast, comments and similar titles. The collected state is used
 * both unwrapped, as ui, and as a State object handed to the helper content builders. One
 * FocusRequester is attached to whichever main control is on screen and is requested when content
 * or an error appears. User actions return to the view model through refresh, selectSeason,
 * onCommentDraftChange and postComment, or leave the screen through onPlay and onMediaClick. The
 * comment dialog's visibility is local to this screen. Each card lower in the file uses the same
 * pattern: a MutableInteractionSource reports focus, and that focus drives the card's scale,
 * border and text colour.
 */
package com.drasaren.app.tv.detail

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.drasaren.app.domain.model.CastMember
import com.drasaren.app.domain.model.Comment
import com.drasaren.app.domain.model.EpisodeItem
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.presentation.screens.detail.DetailViewModel
import com.drasaren.app.presentation.theme.DrasarenColors
import com.drasaren.app.tv.components.TvButton
import com.drasaren.app.tv.components.TvPosterCard
import com.drasaren.app.tv.components.tvSafeHorizontal
import com.drasaren.app.tv.components.tvSafeVertical

/**
 * TV detail screen.
 *
 * D-pad-navigable layout over a full-bleed backdrop with dark left/bottom
 * scrims so text stays legible. It reuses the [DetailViewModel] of the
 * mobile detail screen.
 */
@Composable
fun TvDetailScreen(
    onPlay: (season: Int, episode: Int, resumeSeconds: Int) -> Unit,
    onMediaClick: (MediaItem) -> Unit,
    viewModel: DetailViewModel = hiltViewModel(),
) {
    // The State object is kept as well as its value so it can be passed to TvDetailItemContent and
    // TvEpisodeItems. collectAsStateWithLifecycle stops collecting while the lifecycle is below
    // STARTED and resumes when it returns.
    val uiState = viewModel.state.collectAsStateWithLifecycle()
    val ui by uiState
    // One requester serves the whole screen. While details are null it is attached to the retry
    // button; afterwards it is passed to the hero content. Only one of the two is composed at a
    // time, so requestFocus always targets the control on screen.
    val heroFocus = remember { FocusRequester() }
    val details = ui.details
    // Held with plain remember, so the dialog's open flag is lost if this composable leaves
    // composition or the activity is recreated. The draft text itself lives in the view model.
    var showCommentDialog by remember { mutableStateOf(false) }

    // Focus the hero Play button as soon as the content is ready - D-pad happy.
    LaunchedEffect(details != null) {
        // The effect is keyed on the boolean, not on details, so it re-runs only when details
        // switch between null and present, not on every state emission.
        if (details != null) {
            // requestFocus throws if the requester is not yet attached to a focusable node;
            // runCatching turns a missed focus request into a no-op instead of a crash.
            runCatching { heroFocus.requestFocus() }
        }
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(DrasarenColors.background)) {
        // A null details value covers both the loading and the failed case; ui.loading picks
        // between the spinner and the error block.
        if (details == null) {
            // Centered spinner / error - nothing else to lay out yet.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                if (ui.loading) {
                    CircularProgressIndicator(color = DrasarenColors.brandRed)
                } else {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // A message from the view model takes precedence; the fixed French text is
                        // shown only when ui.error is null.
                        Text(
                            text = ui.error ?: "Impossible de charger ce titre.",
                            color = DrasarenColors.textMuted,
                            fontSize = 18.sp,
                        )
                        Spacer(Modifier.height(16.dp))
                        // The retry button takes heroFocus, so the D-pad lands on it as soon as
                        // the error appears.
                        TvButton(
                            text = "Réessayer",
                            onClick = { viewModel.refresh() },
                            modifier = Modifier.focusRequester(heroFocus),
                            icon = Icons.Filled.Refresh,
                            enabled = true,
                        )
                    }
                }
            }
            // Keyed on loading, so it runs on every change of that flag. The check skips the
            // change into loading, when the spinner has no focus target. When loading ends with
            // details still null, the retry button has just been composed and receives focus.
            LaunchedEffect(ui.loading) {
                if (!ui.loading) {
                    runCatching { heroFocus.requestFocus() }
                }
            }
        } else {
            // ---- Full-bleed backdrop with the legibility scrim ----
            AsyncImage(
                model = details.backdropUrl ?: details.posterUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Dark left gradient so the hero text reads on any backdrop.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.horizontalGradient(
                            0f to Color.Black,
                            0.6f to Color.Black.copy(alpha = 0.6f),
                            1f to Color.Transparent,
                        )
                    )
            )
            // Bottom-to-transparent gradient for the lower rows on top of the image.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            0.4f to Color.Transparent,
                            1f to Color.Black,
                        )
                    )
            )

            // Gates the season and episode sections below and is also passed to the hero content.
            val isTv = details.mediaType == MediaType.TV

            // The top padding adds 40 dp to the TV-safe vertical inset so the hero starts below
            // the overscan margin. Every section is 28 dp apart.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(top = tvSafeVertical + 40.dp, bottom = tvSafeVertical + 24.dp),
                verticalArrangement = Arrangement.spacedBy(28.dp),
            ) {
                // ---- Hero block: title, meta line, synopsis, play/resume and "Ma liste" ----
                item {
                    // Builds TvDetailItemContent from the details, the series flag, the focus
                    // requester, the play callback, the state and the view model, then calls its
                    // Content extension inside the with scope.
                    with(TvDetailItemContent(details, isTv, heroFocus, onPlay, uiState, viewModel)) { Content() }
                }

                // ---- Seasons (TV only) ----
                if (isTv && details.seasons.isNotEmpty()) {
                    item {
                        // The seasons header and chips form one lazy item, so the chips scroll
                        // vertically as a block.
                        Column(modifier = Modifier
                            .padding(horizontal = tvSafeHorizontal)
                            .fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            Text(
                                text = "Saisons",
                                color = Color.White,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            // A plain Row composed with forEachIndexed, not a lazy row, so every
                            // season chip is composed at once and none scroll horizontally.
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                details.seasons.forEachIndexed { index, season ->
                                    val seasonNumber = season.seasonNumber.takeIf { it > 0 } ?: (index + 1)
                                    val label = season.name.takeIf { it.isNotBlank() } ?: "Saison $seasonNumber"
                                    // Compared with the fallback-adjusted number, so selection
                                    // matches what selectSeason was given, not the raw
                                    // season.seasonNumber.
                                    val selected = ui.selectedSeason == seasonNumber
                                    // remember inside the loop is tied to the call position, so
                                    // each chip keeps its own interaction source as long as the
                                    // seasons stay in the same order.
                                    val interaction = remember { MutableInteractionSource() }
                                    val focused by interaction.collectIsFocusedAsState()
                                    // A focused chip animates up to 106 % and back to 100 % when
                                    // focus leaves.
                                    val scale by animateFloatAsState(if (focused) 1.06f else 1f, label = "seasonChipScale")
                                    Row(
                                        modifier = Modifier
                                            .scale(scale)
                                            .clip(RoundedCornerShape(999.dp))
                                            .background(
                                                when {
                                                    // The selected season keeps the brand fill even
                                                    // while focused; focus then shows only through the
                                                    // white border and the scale.
                                                    selected -> DrasarenColors.brandRed
                                                    // Unselected chips brighten from 6 % to 18 % white
                                                    // when focused.
                                                    focused -> Color.White.copy(alpha = 0.18f)
                                                    else -> Color.White.copy(alpha = 0.06f)
                                                }
                                            )
                                            .border(
                                                width = if (focused) 3.dp else 0.dp,
                                                color = if (focused) Color.White else Color.Transparent,
                                                shape = RoundedCornerShape(999.dp),
                                            )
                                            .clickable(interactionSource = interaction, indication = null) {
                                                // Sends the fallback-adjusted number, the same value
                                                // the selected check compares against.
                                                viewModel.selectSeason(seasonNumber)
                                            }
                                            .padding(horizontal = 18.dp, vertical = 10.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // Only the selected chip gets white text; the others use
                                        // the secondary colour whether focused or not.
                                        Text(
                                            text = label,
                                            color = if (selected) Color.White else DrasarenColors.textSecondary,
                                            fontSize = 15.sp,
                                            fontWeight = FontWeight.SemiBold,
                                        )
                                    }
                                }
                            }
                        }
                    }
                    item {
                        // The episodes of the selected season; an empty list shows the
                        // placeholder below.
                        val episodes = ui.episodes
                        // The episodes header, the row and the empty placeholder form one lazy
                        // item of the outer list.
                        Column(
                            modifier = Modifier
                                .padding(horizontal = tvSafeHorizontal)
                                .fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Text(
                                text = "Épisodes",
                                color = DrasarenColors.textMuted,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                                letterSpacing = 3.sp,
                            )
                            // The end padding lets the last card scroll clear of the TV-safe edge
                            // instead of stopping flush against it.
                            LazyRow(
                                horizontalArrangement = Arrangement.spacedBy(14.dp),
                                contentPadding = PaddingValues(end = tvSafeHorizontal),
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                // Episode numbers are lazy-list keys and must be unique within a
                                // season, because duplicate keys make the row throw.
                                TvEpisodeItems(uiState, onPlay)(this)
                                // The placeholder is added after the episode items, so it appears
                                // only when the selected season's list is empty.
                                if (episodes.isEmpty()) {
                                    item {
                                        Text(
                                            text = "Aucun épisode pour cette saison.",
                                            color = DrasarenColors.textMuted,
                                            fontSize = 14.sp,
                                            modifier = Modifier.padding(end = 24.dp),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // ---- Cast ----
                if (details.cast.isNotEmpty()) {
                    item {
                        // Rendered only when the cast list has entries, so a title without cast
                        // shows no empty heading.
                        Column(
                            modifier = Modifier
                                .padding(horizontal = tvSafeHorizontal)
                                .fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Text(
                                text = "Distribution",
                                color = DrasarenColors.textMuted,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                                letterSpacing = 3.sp,
                            )
                            LazyRow(
                                horizontalArrangement = Arrangement.spacedBy(14.dp),
                                contentPadding = PaddingValues(end = tvSafeHorizontal),
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                // Cast members carry no id, so the row is keyed by position.
                                itemsIndexed(details.cast) { _, member ->
                                    TvCastCard(member = member)
                                }
                            }
                        }
                    }
                }

                // ---- Comments ----
                item {
                    Column(modifier = Modifier
                        .padding(horizontal = tvSafeHorizontal)
                        .fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The count is the full list size even though at most ten rows are
                            // shown below; with 14 comments the header reads "Commentaires · 14"
                            // over ten rows. An empty list shows no count.
                            Text(
                                text = "Commentaires" + if (ui.comments.isNotEmpty()) " · ${ui.comments.size}" else "",
                                color = DrasarenColors.textMuted,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                                letterSpacing = 3.sp,
                            )
                            Spacer(Modifier.width(16.dp))
                            // Opens the dialog only; the draft is kept in the view model across
                            // openings.
                            TvButton(
                                text = "Écrire un commentaire",
                                onClick = { showCommentDialog = true },
                            )
                        }
                        // An empty comment list shows this invitation inside the same item as the
                        // header.
                        if (ui.comments.isEmpty()) {
                            Text(
                                text = "Soyez le premier à commenter.",
                                color = DrasarenColors.textMuted,
                                fontSize = 15.sp,
                            )
                        }
                    }
                }
                // Only the first ten comments are rendered. Each is its own item of the outer
                // list, so the D-pad steps through them row by row. Comment ids are the keys and
                // must be unique among those ten, or the list throws.
                items(ui.comments.take(10), key = { it.id }, contentType = NullContentType) { comment ->
                    TvCommentRow(comment = comment)
                }

                // ---- Similar ----
                if (details.similar.isNotEmpty()) {
                    item {
                        Column(
                            modifier = Modifier
                                .padding(horizontal = tvSafeHorizontal)
                                .fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Text(
                                text = "Vous aimerez aussi",
                                color = DrasarenColors.textMuted,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                                letterSpacing = 3.sp,
                            )
                            LazyRow(
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                contentPadding = PaddingValues(end = tvSafeHorizontal),
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                // The key joins the media type value and the id, so a film and a
                                // series that share a numeric id do not collide as keys.
                                itemsIndexed(details.similar, key = { _, item -> "${item.mediaType.value}-${item.id}" }) { _, item ->
                                    TvPosterCard(item = item, onClick = { onMediaClick(item) })
                                }
                            }
                        }
                    }
                }
            }

            // The dialog is drawn over the whole screen and only exists while details are loaded.
            if (showCommentDialog) {
                // The draft and posting flags are read from the view model on each recomposition,
                // so edits made in the dialog show up only after the new state returns.
                TvCommentDialog(
                    draft = ui.commentDraft,
                    posting = ui.postingComment,
                    onDraftChange = viewModel::onCommentDraftChange,
                    onPost = { viewModel.postComment(); showCommentDialog = false },
                    onCancel = { showCommentDialog = false },
                )
            }
        }
    }
}

// ---------- Dialogs ----------

@Composable
private fun TvCommentDialog(
    draft: String,
    posting: Boolean,
    onDraftChange: (String) -> Unit,
    onPost: () -> Unit,
    onCancel: () -> Unit,
) {
    // Each time the dialog opens it gets a new requester and runs a one-shot effect that moves
    // focus into the text field, so typing can start without a D-pad move.
    val focus = remember { FocusRequester() }
    // Wrapped for the same reason as the screen's focus requests: the call throws if the field is
    // not yet attached to a focusable node.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }

    // With usePlatformDefaultWidth false, the fixed 720 dp width below applies instead of the
    // platform dialog width. A back press or outside tap triggers onCancel.
    Dialog(onDismissRequest = onCancel, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .width(720.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Color(0xFF111111))
                .padding(32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Votre commentaire",
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(16.dp))
            // A controlled field: it shows draft, and each edit goes to onDraftChange. The
            // displayed text changes only when the updated draft comes back through the view
            // model's state.
            BasicTextField(
                value = draft,
                onValueChange = onDraftChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focus),
                textStyle = TextStyle(color = Color.White, fontSize = 20.sp),
                cursorBrush = SolidColor(Color.White),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
                decorationBox = { inner ->
                    Box {
                        // The placeholder is hidden as soon as the draft has any character, so a
                        // whitespace-only draft shows no hint while Publier stays disabled.
                        if (draft.isEmpty()) {
                            Text(
                                text = "Écrivez votre commentaire…",
                                color = DrasarenColors.textMuted,
                                fontSize = 20.sp,
                            )
                        }
                        // The inner field must be called inside decorationBox, or the editable
                        // text is never drawn. Calling it after the placeholder draws it on top.
                        inner()
                    }
                },
            )
            Spacer(Modifier.height(20.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The label switches to "Envoi…" while posting. The click also checks posting and
                // blank text, so pressing during a send, or with only spaces, does nothing.
                TvButton(
                    text = if (posting) "Envoi…" else "Publier",
                    onClick = { if (!posting && draft.isNotBlank()) onPost() },
                    enabled = draft.isNotBlank(),
                )
                // Cancel has the same effect as dismissing the dialog: it closes it and leaves the
                // draft in the view model.
                TvButton(text = "Annuler", onClick = onCancel)
            }
        }
    }
}

// ---------- TV-sized components ----------

/** Cast card that grows and gets a white border when focused. */
@Composable
private fun TvCastCard(member: CastMember) {
    // Each cast card owns its interaction source, so focus state is tracked per card.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val scale by animateFloatAsState(if (focused) 1.08f else 1f, label = "castScale")
    // The empty clickable gives the card a focus target, so the D-pad can stop on it. Without it
    // the scale and border would never trigger. The 108 % focus scale is larger than the chips'
    // 106 %.
    Column(
        modifier = Modifier
            .width(120.dp)
            .scale(scale)
            .clickable(interactionSource = interaction, indication = null) {},
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 96 dp circle keeps its surface colour as a placeholder when there is no photo or it
        // has not loaded.
        Box(
            modifier = Modifier
                .size(96.dp)
                .clip(CircleShape)
                .background(DrasarenColors.surface)
                .border(
                    width = if (focused) 3.dp else 0.dp,
                    color = if (focused) Color.White else Color.Transparent,
                    shape = CircleShape,
                ),
        ) {
            // With no profile URL, no image request is made and only the placeholder circle shows.
            member.profileUrl?.let {
                AsyncImage(
                    model = it,
                    contentDescription = member.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // One line, ellipsized, so long names cannot push the 120 dp card taller.
        Text(
            text = member.name,
            color = if (focused) Color.White else DrasarenColors.textMuted,
            fontSize = 14.sp,
            fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The role line is left out when blank, so those cards are one line shorter.
        if (member.character.isNotBlank()) {
            Text(
                text = member.character,
                color = DrasarenColors.textDim,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Episode card; shows the overview while focused. */
@Composable
internal fun TvEpisodeCard(
    item: EpisodeItem,
    onClick: () -> Unit,
) {
    // The interaction source is also passed to clickable, so the card's own focus drives its
    // scale, border and overview.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val scale by animateFloatAsState(if (focused) 1.06f else 1f, label = "episodeScale")
    // The card is 260 dp wide; with the 16:9 thumbnail that gives an image 146.25 dp tall.
    Column(
        modifier = Modifier
            .width(260.dp)
            .scale(scale)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        horizontalAlignment = Alignment.Start,
    ) {
        // The border is drawn after the clip with the same 8 dp shape, so the focus outline
        // follows the rounded corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(8.dp))
                .background(DrasarenColors.surface)
                .border(
                    width = if (focused) 3.dp else 0.dp,
                    color = if (focused) Color.White else Color.Transparent,
                    shape = RoundedCornerShape(8.dp),
                ),
        ) {
            // With no still URL, no image request is made and the surface placeholder stays
            // visible.
            item.stillUrl?.let {
                AsyncImage(
                    model = it,
                    contentDescription = item.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // The label joins the episode number and name; episode 3 named "Pilot" reads "É3 · Pilot".
        Text(
            text = "É" + item.episodeNumber + " · " + item.name,
            color = if (focused) Color.White else DrasarenColors.textMuted,
            fontSize = 15.sp,
            fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The overview is composed only while the card is focused, so the focused card grows by up
        // to two lines and the row's height can change as focus moves.
        if (focused && item.overview.isNotBlank()) {
            Text(
                text = item.overview,
                color = DrasarenColors.textSecondary,
                fontSize = 13.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                lineHeight = 18.sp,
            )
        }
    }
}

/** A comment row, focusable for D-pad navigation through the comment list. */
@Composable
internal fun TvCommentRow(comment: Comment) {
    // Comment rows have no action; the interaction source exists only to track focus for the
    // highlight.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // Padding is applied before fillMaxWidth(0.70f), so the row takes 70 % of the width left after
    // the safe insets on both sides, not 70 % of the screen.
    Row(
        modifier = Modifier
            .padding(horizontal = tvSafeHorizontal)
            .fillMaxWidth(0.70f)
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White.copy(alpha = if (focused) 0.14f else 0.05f))
            .border(
                width = if (focused) 2.dp else 0.dp,
                color = if (focused) Color.White else Color.Transparent,
                shape = RoundedCornerShape(10.dp),
            )
            .clickable(interactionSource = interaction, indication = null) {}
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The avatar is always requested, even with no image; the surface background and circle
        // clip show while it is missing or loading.
        AsyncImage(
            model = comment.profileImage,
            contentDescription = comment.profileName,
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(DrasarenColors.surface),
            contentScale = ContentScale.Crop,
        )
        Column {
            // A blank profile name falls back to the fixed "Profil" label.
            Text(
                text = comment.profileName.ifBlank { "Profil" },
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The comment body has no line limit, so a long comment makes its row as tall as
            // needed.
            Text(
                text = comment.content,
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 16.sp,
                lineHeight = 22.sp,
            )
        }
    }
}
