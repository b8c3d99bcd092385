/*
 * Renders the detail page of a downloaded title from OfflineDetailViewModel. It combines the
 * screen state with live flows of download progress, size stats, paused keys and the download
 * source picker. One when chooses between loader, unavailable message and content, and content
 * holds a header, the seasons and episodes of a series, and a cast row. For each episode, the key
 * from episodeDownloadKey indexes the progress, stats and paused collections, and the downloaded,
 * downloading and failed flags derived from them drive OfflineEpisodeRow's overlay, buttons and
 * tap action. User actions return to the view model, and a download request may open
 * DownloadSourceSheet, whose selection, retry or dismissal also goes back to it.
 */
package com.drasaren.app.presentation.screens.offline_detail

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.drasaren.app.domain.model.CastMember
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.presentation.components.ConfirmActionSheet
import com.drasaren.app.presentation.components.DownloadSourceSheet
import com.drasaren.app.presentation.components.ExpandableOverview
import com.drasaren.app.presentation.components.FullScreenLoader
import com.drasaren.app.presentation.components.SectionHeader
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Fiche d'un contenu téléchargé : détails, saisons et épisodes, chacun avec son
 * propre état (non téléchargé / en cours avec pourcentage / en pause / téléchargé).
 * Un épisode téléchargé se lit immédiatement ; les autres peuvent être téléchargés
 * un à un.
 */
@Composable
fun OfflineDetailScreen(
    onBack: () -> Unit,
    onPlay: (seasonNumber: Int, episodeNumber: Int) -> Unit,
    viewModel: OfflineDetailViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The map goes from an episode download key to a live progress fraction. Below, the mere
    // presence of a key marks that episode as downloading.
    val downloadProgress by viewModel.downloadProgressMap.collectAsStateWithLifecycle()
    // Entries give the per-episode size text through sizeLabel(). An episode with no entry shows
    // no size line.
    val downloadStatsMap by viewModel.downloadStatsMap.collectAsStateWithLifecycle()
    // Only membership is read, through key in pausedKeys, which sets the paused look and the pause
    // or resume icon.
    val pausedKeys by viewModel.pausedDownloadKeys.collectAsStateWithLifecycle()
    // A non-null value opens DownloadSourceSheet at the bottom of this function, and null keeps it
    // closed.
    val picker by viewModel.downloadPicker.collectAsStateWithLifecycle()
    val context = LocalContext.current

    Box(modifier = Modifier.fillMaxSize().background(DrasarenColors.background)) {
        // The back button declared after this when is drawn on top of every state, so it stays
        // reachable while loading and on the error message.
        when {
            // Loading is checked before details, so old details are hidden behind the loader while
            // a load runs.
            state.loading -> FullScreenLoader()
            // Missing details show the view model's error text if any, otherwise the generic
            // unavailable message.
            state.details == null -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                Text(
                    state.error ?: "Fiche téléchargée indisponible.",
                    color = DrasarenColors.textMuted,
                    fontSize = 14.sp
                )
            }
            else -> {
                // The previous branch handles null, but a delegated state property is not
                // smart-cast, so the non-null assertion is repeated here.
                val details = state.details!!
                // The whole page scrolls as one Column. The season and cast lists inside it are
                // horizontal LazyRows, so they do not scroll in the same direction as the page.
                Column(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                ) {
                    Box {
                        // The backdrop is preferred and the poster is the fallback. If both are
                        // null the model is null, and only the gradient over the empty area is
                        // drawn.
                        AsyncImage(
                            model = details.backdropUrl ?: details.posterUrl,
                            contentDescription = details.title,
                            modifier = Modifier.fillMaxWidth().aspectRatio(1.6f),
                            contentScale = ContentScale.Crop
                        )
                        // matchParentSize makes the gradient follow the image's height without
                        // affecting layout. It darkens the top behind the back button and fades
                        // into the screen background at the bottom.
                        Box(
                            modifier = Modifier
                                .matchParentSize()
                                .background(
                                    Brush.verticalGradient(
                                        listOf(
                                            Color(0x99000000),
                                            Color(0x66000000),
                                            DrasarenColors.background
                                        )
                                    )
                                )
                        )
                    }
                    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                        Text(
                            details.title,
                            color = Color.White,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Black,
                            lineHeight = 28.sp
                        )
                        Spacer(Modifier.height(8.dp))
                        // Blank year, zero rating and zero seasons are each left out. For example,
                        // "2019", 7.25 and 2 give "2019  •  ★ 7.3  •  2 saisons". If all three are
                        // missing, an empty text line is still laid out.
                        val meta = buildList {
                            details.year?.takeIf { it.isNotBlank() }?.let { add(it) }
                            // String.format uses the default locale, so the decimal separator
                            // follows the device, for example "7,3" in French.
                            if (details.rating > 0) add("★ ${"%.1f".format(details.rating)}")
                            if (details.seasonCount > 0)
                                // The plural "s" is added only when the count is above 1.
                                add("${details.seasonCount} saison${if (details.seasonCount > 1) "s" else ""}")
                        }.joinToString("  •  ")
                        Text(meta, color = DrasarenColors.textMuted, fontSize = 12.sp)
                        // Genres are joined with a middle dot, for example ["Drame", "Crime"]
                        // gives "Drame · Crime". The line and its spacer are skipped when the list
                        // is empty.
                        if (details.genres.isNotEmpty()) {
                            Spacer(Modifier.height(6.dp))
                            Text(
                                details.genres.joinToString(" · "),
                                color = Color(0xFFD4D4D8),
                                fontSize = 12.sp
                            )
                        }
                        // ExpandableOverview is composed only for a non-blank overview, so its
                        // spacer disappears with it.
                        if (details.overview.isNotBlank()) {
                            Spacer(Modifier.height(14.dp))
                            ExpandableOverview(text = details.overview, modifier = Modifier.fillMaxWidth())
                        }
                    }

                    // The episode section appears only for series that have at least one season.
                    if (details.mediaType == MediaType.TV && details.seasons.isNotEmpty()) {
                        Spacer(Modifier.height(24.dp))
                        SectionHeader("Épisodes", modifier = Modifier.padding(horizontal = 16.dp))
                        Spacer(Modifier.height(12.dp))
                        // A tab's highlight follows state.selectedSeason. A tap only reports the
                        // season number to selectSeason, so the highlight moves once the view
                        // model updates the state.
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(20.dp)
                        ) {
                            // Season numbers serve as item keys, and Compose rejects duplicate
                            // keys in a lazy list, so they must be unique.
                            items(details.seasons, key = SeasonNumberOf, contentType = NoSeasonContentType) { season ->
                                OfflineSeasonTab(
                                    label = season.name,
                                    selected = season.seasonNumber == state.selectedSeason,
                                    onClick = { viewModel.selectSeason(season.seasonNumber) }
                                )
                            }
                        }
                        Spacer(Modifier.height(14.dp))
                        // While episodes are loading, the spinner is shown instead of the
                        // empty-list message.
                        if (state.episodesLoading) {
                            // A fixed 22dp spinner with a thin stroke stands in for the list while
                            // episodes load.
                            Box(Modifier.fillMaxWidth().padding(24.dp), Alignment.Center) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(22.dp),
                                    color = DrasarenColors.brandRed,
                                    strokeWidth = 2.dp
                                )
                            }
                        } else if (state.episodes.isEmpty()) {
                            // Reached when loading has finished and the selected season returned
                            // no episodes.
                            Text(
                                text = "Aucun épisode disponible pour cette saison.",
                                modifier = Modifier.padding(horizontal = 16.dp),
                                color = DrasarenColors.textMuted,
                                fontSize = 12.sp
                            )
                        } else {
                            // Episodes are a plain Column rather than a lazy list, because they
                            // sit inside the scrolled page. Every row is composed at once, however
                            // long the season is.
                            Column(
                                modifier = Modifier.padding(horizontal = 16.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                // The key is built from the selected season, not from the episode
                                // itself, so the listed episodes must belong to
                                // state.selectedSeason or keys will point at another season's
                                // downloads.
                                state.episodes.forEach { episode ->
                                    val key = viewModel.episodeDownloadKey(
                                        seasonNumber = state.selectedSeason,
                                        episodeNumber = episode.episodeNumber
                                    )
                                    // entity is null for an episode with no stored download
                                    // record. All three status checks are then false, and progress
                                    // falls back to 0.
                                    val entity = episode.entity
                                    // Une lecture ne s'autorise que pour les épisodes dont le fichier
                                    // vidéo existe réellement.
                                    val isDownloaded = entity?.downloadStatus == "COMPLETED" &&
                                        !entity.videoLocalPath.isNullOrBlank()
                                    // This flag only changes the icon and label of the idle
                                    // overlay. A failed episode that still has a progress entry is
                                    // drawn as downloading, because the row checks isDownloading
                                    // first.
                                    val isFailed = entity?.downloadStatus == "FAILED"
                                    // "DOWNLOADING" seul ne suffit pas : il faut aussi une progression
                                    // connue ou un travail de téléchargement actif.
                                    val isDownloading = !isDownloaded && (
                                        downloadProgress.containsKey(key) ||
                                            (entity?.downloadStatus == "DOWNLOADING" &&
                                                viewModel.isDownloadJobActive(key))
                                        )
                                    // Live progress from the download map wins over the stored
                                    // entity value, which wins over 0. For example, map 0.42 and
                                    // entity 0.30 shows 42%, and no map entry with a null entity
                                    // shows 0%.
                                    val progress = downloadProgress[key] ?: entity?.downloadProgress ?: 0f
                                    // The optional callbacks are passed only in matching states:
                                    // pause and cancel while downloading, delete once downloaded.
                                    // OfflineEpisodeRow hides any button whose callback is null.
                                    OfflineEpisodeRow(
                                        episode = episode,
                                        isDownloaded = isDownloaded,
                                        isDownloading = isDownloading,
                                        isFailed = isFailed,
                                        progress = progress,
                                        sizeText = downloadStatsMap[key]?.sizeLabel(),
                                        isPaused = key in pausedKeys,
                                        onTogglePause = if (isDownloading) {
                                            { viewModel.toggleEpisodePause(state.selectedSeason, episode.episodeNumber) }
                                        } else null,
                                        onClick = {
                                            when {
                                                // The order matters: play first, then a toast for an
                                                // in-progress item, then a download request. Failed
                                                // and never-downloaded episodes both reach the last
                                                // branch, which is how a retry happens.
                                                isDownloaded -> onPlay(state.selectedSeason, episode.episodeNumber)
                                                // A tap on an episode in progress only informs the
                                                // user. It never starts a second download request.
                                                isDownloading -> Toast.makeText(context, "Téléchargement en cours…", Toast.LENGTH_SHORT).show()
                                                else -> viewModel.requestEpisodeDownload(episode)
                                            }
                                        },
                                        onDelete = if (isDownloaded) {
                                            { viewModel.deleteEpisode(state.selectedSeason, episode.episodeNumber) }
                                        } else null,
                                        onCancel = if (isDownloading) {
                                            { viewModel.cancelEpisodeDownload(state.selectedSeason, episode.episodeNumber) }
                                        } else null
                                    )
                                }
                            }
                        }
                    }

                    // The cast section and its spacing are left out entirely when the cast list is
                    // empty.
                    if (details.cast.isNotEmpty()) {
                        Spacer(Modifier.height(24.dp))
                        SectionHeader("Distribution", modifier = Modifier.padding(horizontal = 16.dp))
                        Spacer(Modifier.height(12.dp))
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Cast items are addressed by index with no key, so they are
                            // identified by their position. The content comes from
                            // CastCardItem(details.cast), called with the lazy item scope and the
                            // index, and contentType comes from CastContentTypeAt built over
                            // NoCastContentType and the same list.
                            items(details.cast.size, contentType = CastContentTypeAt(NoCastContentType, details.cast)) { CastCardItem(details.cast)(this, it) }
                        }
                    }
                    // The trailing 40dp gap keeps the last section from ending flush with the
                    // bottom of the scroll area.
                    Spacer(Modifier.height(40.dp))
                }
            }
        }

        // Back bar
        Box(
            modifier = Modifier
                .statusBarsPadding()
                .padding(12.dp)
                .size(38.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.55f))
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Filled.ArrowBack, "Retour", modifier = Modifier.size(20.dp), tint = Color.White)
        }
    }

    // The source picker is drawn outside the main Box, above everything, whenever the view model
    // exposes a picker state, including during loading.
    picker?.let {
        // Each sheet action is forwarded unchanged to the view model. Closing the sheet depends on
        // the view model clearing the picker state.
        DownloadSourceSheet(
            state = it,
            onSelect = { option -> viewModel.onDownloadSourceSelected(option) },
            onRetry = { viewModel.retryDownloadSources() },
            onDismiss = { viewModel.dismissDownloadPicker() }
        )
    }
}

/**
 * Shows a season label above a 2dp underline that is red when selected and transparent otherwise.
 * The underline is always laid out, so switching the selection does not change the tab's height.
 */
@Composable
fun OfflineSeasonTab(label: String, selected: Boolean, onClick: () -> Unit) {
    Column(modifier = Modifier.clickable(onClick = onClick).padding(bottom = 10.dp)) {
        Text(
            label,
            color = if (selected) Color.White else DrasarenColors.textMuted,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
        Spacer(Modifier.height(8.dp))
        Box(
            Modifier.fillMaxWidth()
                .height(2.dp)
                .clip(RoundedCornerShape(50))
                .background(if (selected) DrasarenColors.brandRed else Color.Transparent)
        )
    }
}

/**
 * Draws one episode: a 16:9 thumbnail whose overlay reflects the download state, the title with
 * runtime and either a status or overview line, and trailing action buttons. The flags are
 * computed by the caller, and buttons depend on both their flag and a non-null callback. Deletion
 * is confirmed locally through confirmDelete before onDelete runs.
 */
@Composable
private fun OfflineEpisodeRow(
    episode: OfflineEpisodeUi,
    isDownloaded: Boolean,
    isDownloading: Boolean,
    isFailed: Boolean,
    progress: Float,
    sizeText: String? = null,
    isPaused: Boolean = false,
    onTogglePause: (() -> Unit)? = null,
    onClick: () -> Unit,
    onDelete: (() -> Unit)? = null,
    onCancel: (() -> Unit)? = null
) {
    // This confirmation flag is held per row and is not shared between episodes.
    var confirmDelete by remember { mutableStateOf(false) }
    // Failed and not-yet-downloaded episodes are both dimmed: the still to 0.3 alpha and the title
    // to 0.45.
    val grayscale = !isDownloaded && !isDownloading

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The thumbnail has a fixed 120dp width and a 16:9 aspect ratio, so every row is the same
        // height whether or not a still image exists.
        Box(
            modifier = Modifier
                .width(120.dp)
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(8.dp))
                .background(DrasarenColors.backgroundElevated),
            contentAlignment = Alignment.Center
        ) {
            // With no still image, only the elevated background remains behind the overlay.
            if (!episode.stillUrl.isNullOrBlank()) {
                AsyncImage(
                    model = episode.stillUrl,
                    contentDescription = episode.name,
                    modifier = Modifier
                        .fillMaxSize()
                        .then(if (grayscale) Modifier.alpha(0.3f) else Modifier),
                    contentScale = ContentScale.Crop
                )
            }
            when {
                // Same priority as the click handler: downloaded, then downloading, then the idle
                // or failed overlay.
                isDownloaded -> {
                    Box(
                        Modifier.size(36.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.55f)),
                        Alignment.Center
                    ) {
                        Icon(Icons.Filled.PlayArrow, "Lire", modifier = Modifier.size(22.dp), tint = Color.White)
                    }
                }
                isDownloading -> {
                    // The downloading overlay covers the whole thumbnail with a 0.55 black scrim,
                    // under a spinner, a percentage and an optional size.
                    Box(
                        Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.55f)),
                        Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The arc is clamped to at least 0.02, so a download at 0 still shows
                            // a small arc while the text below reads 0%. Values above 1 fill the
                            // circle.
                            CircularProgressIndicator(
                                progress = progress.coerceIn(0.02f, 1f),
                                modifier = Modifier.size(22.dp),
                                color = if (isPaused) DrasarenColors.textMuted else DrasarenColors.brandRed,
                                strokeWidth = 2.dp
                            )
                            Spacer(Modifier.height(4.dp))
                            // The percentage is truncated, not rounded, for example 0.999 shows
                            // 99%. It uses brandRed whether paused or not, and only the arc
                            // changes colour.
                            Text(
                                "${(progress * 100).toInt()}%",
                                color = DrasarenColors.brandRed,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // sizeText is null when the stats map has no entry for this key, and
                            // then the line is skipped.
                            if (sizeText != null) {
                                Text(
                                    text = sizeText,
                                    color = Color.White.copy(alpha = 0.8f),
                                    fontSize = 9.sp,
                                    maxLines = 1
                                )
                            }
                        }
                    }
                }
                else -> {
                    // The idle and failed overlay uses a darker 0.7 scrim than the downloading
                    // one.
                    Box(
                        Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.7f)),
                        Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // A failed episode gets an amber download icon with a retry label, and
                            // any other episode that is not downloaded gets the faded cloud-off
                            // icon. In both cases the row tap requests a download.
                            Icon(
                                imageVector = if (isFailed) Icons.Filled.FileDownload else Icons.Filled.CloudOff,
                                contentDescription = if (isFailed) "Échec — réessayer" else "Télécharger",
                                modifier = Modifier.size(20.dp),
                                tint = if (isFailed) DrasarenColors.amber else Color.White.copy(alpha = 0.7f)
                            )
                            Spacer(Modifier.height(2.dp))
                            Text(
                                text = if (isFailed) "Échec — réessayer" else "Télécharger",
                                color = if (isFailed) DrasarenColors.amber else Color.White.copy(alpha = 0.7f),
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        // The weight lets the text take the remaining width, so the fixed 32dp action buttons are
        // never squeezed out.
        Column(Modifier.weight(1f)) {
            // Top alignment keeps the runtime level with the first line of the title. The title's
            // weight makes it ellipsize instead of pushing the runtime out.
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    "${episode.episodeNumber}. ${episode.name}",
                    modifier = Modifier.weight(1f),
                    color = if (grayscale) Color.White.copy(alpha = 0.45f) else Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A null runtime leaves out both the text and its spacer.
                if (episode.runtime != null) {
                    Spacer(Modifier.width(8.dp))
                    // Runtime is shown as minutes, for example 42 becomes "42m".
                    Text("${episode.runtime}m", color = DrasarenColors.textMuted, fontSize = 11.sp)
                }
            }
            when {
                // While downloading, the status line replaces the overview.
                isDownloading -> {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = if (isPaused) "Téléchargement en pause" else "Téléchargement en cours…",
                        color = if (isPaused) DrasarenColors.textMuted else DrasarenColors.brandRed,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                // The overview is shown only when not downloading and not blank. It is muted for
                // downloaded episodes and fainter for the rest, limited to two lines.
                episode.overview.isNotBlank() -> {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        episode.overview,
                        color = if (isDownloaded) DrasarenColors.textMuted else DrasarenColors.textDim.copy(alpha = 0.6f),
                        fontSize = 11.sp,
                        lineHeight = 16.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
        when {
            // The flag and the callback must both be set. A flag without its callback shows no
            // button.
            isDownloaded && onDelete != null -> {
                // Tapping only raises confirmDelete. onDelete runs later, from the confirmation
                // sheet at the end of this function.
                Spacer(Modifier.width(8.dp))
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .clickable { confirmDelete = true },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Filled.DeleteOutline,
                        contentDescription = "Supprimer l'épisode",
                        modifier = Modifier.size(18.dp),
                        tint = DrasarenColors.textMuted
                    )
                }
            }
            isDownloading && onCancel != null -> {
                // The pause button sits inside the cancel branch, so it appears only when onCancel
                // is also non-null.
                if (onTogglePause != null) {
                    // The pause button reuses the caller's isPaused to pick between the resume and
                    // pause icon and label.
                    Spacer(Modifier.width(4.dp))
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .clickable(onClick = onTogglePause),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            if (isPaused) Icons.Filled.PlayArrow else Icons.Filled.Pause,
                            contentDescription = if (isPaused) "Reprendre le téléchargement" else "Mettre en pause",
                            modifier = Modifier.size(18.dp),
                            tint = DrasarenColors.textMuted
                        )
                    }
                }
                // Cancel is drawn after the optional pause button, so it always stays at the
                // trailing edge of the row.
                Spacer(Modifier.width(4.dp))
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .clickable(onClick = onCancel),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = "Annuler le téléchargement",
                        modifier = Modifier.size(18.dp),
                        tint = DrasarenColors.textMuted
                    )
                }
            }
        }
    }

    // The sheet hides as soon as onDelete becomes null, for example when the episode stops
    // counting as downloaded.
    if (confirmDelete && onDelete != null) {
        // onConfirm clears the flag before calling onDelete, so the sheet closes even if the row
        // is then removed or recomposed.
        ConfirmActionSheet(
            title = "Supprimer cet épisode ?",
            message = "\"${episode.episodeNumber}. ${episode.name}\" sera retiré de cet appareil.",
            confirmLabel = "Oui, supprimer",
            onConfirm = {
                confirmDelete = false
                onDelete()
            },
            onDismiss = { confirmDelete = false }
        )
    }
}

/**
 * Shows a CastMember as a round photo with name and character below. It takes no click handler, so
 * the card is display-only.
 */
@Composable
fun OfflineCastCard(member: CastMember) {
    // The fixed width keeps cards uniform. Long names and characters are cut to one ellipsized
    // line.
    Column(modifier = Modifier.width(84.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier.size(72.dp).clip(CircleShape).background(DrasarenColors.surface),
            contentAlignment = Alignment.TopStart
        ) {
            // The circular surface background remains visible behind the image area when no
            // profile picture is drawn.
            AsyncImage(
                model = member.profileUrl,
                contentDescription = member.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(Modifier.height(6.dp))
        Text(
            member.name,
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            member.character,
            color = DrasarenColors.textMuted,
            fontSize = 10.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
