/*
 * Renders the downloads tab from the view model's DownloadsUiState: a loader while loading, an
 * empty message when there are no items, and otherwise a storage summary row followed by one
 * DownloadRow per downloaded title. Row taps are routed by type: a series opens its detail, a
 * movie still downloading shows a toast, and a finished movie plays. Pause, resume and cancel go
 * straight to the view model with the row's active key. Deletion goes through the pendingDelete
 * state first, which opens a confirmation sheet and calls deleteMovie or deleteSeries only on
 * confirm.
 */
package com.drasaren.app.presentation.screens.downloads

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SdStorage
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.components.AppTopBar
import com.drasaren.app.presentation.components.ConfirmActionSheet
import com.drasaren.app.presentation.components.FullScreenLoader
import com.drasaren.app.presentation.components.floatingBottomBarClearance
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Onglet Téléchargements : espace utilisé, progression et vitesse des téléchargements en cours
 * (pause, reprise, annulation), suppression d'un film ou d'une série. Un film se lit hors ligne,
 * une série s'ouvre sur sa fiche hors ligne.
 */
@Composable
fun DownloadsScreen(
    profile: Profile?,
    onOpenMenu: () -> Unit,
    onPlayDownload: (MediaType, Int) -> Unit,
    onOpenDetail: (Int) -> Unit,
    viewModel: DownloadsViewModel = hiltViewModel(),
) {
    // The state is collected with the lifecycle, so updates stop while the screen is below the
    // started state and resume when it returns.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Null means no confirmation sheet is open. Because this uses remember rather than a saveable
    // state, a pending deletion is dropped on configuration change.
    var pendingDelete by remember { mutableStateOf<DownloadedMediaItemUi?>(null) }

    Column(modifier = Modifier.fillMaxSize().background(DrasarenColors.background)) {
        AppTopBar(profile = profile, onAvatarClick = onOpenMenu, title = "Téléchargements")

        // Loading is checked first, so an empty list during the initial load shows the loader
        // rather than the "Aucun téléchargement" message.
        when {
            state.isLoading -> FullScreenLoader()
            state.items.isEmpty() -> Column(
                modifier = Modifier.fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(Icons.Filled.FileDownload, null, modifier = Modifier.size(40.dp), tint = DrasarenColors.textDim)
                Spacer(Modifier.height(12.dp))
                Text("Aucun téléchargement", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Text(
                    "Téléchargez un film ou un épisode depuis sa fiche pour le regarder sans connexion.",
                    color = DrasarenColors.textMuted, fontSize = 12.sp, textAlign = TextAlign.Center,
                )
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = floatingBottomBarClearance + 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The storage summary is the first lazy item, so it scrolls with the rows, and it
                // appears only when there is at least one item.
                item {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(DrasarenColors.surface)
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Filled.SdStorage, null, modifier = Modifier.size(18.dp), tint = DrasarenColors.textMuted)
                        Spacer(Modifier.width(10.dp))
                        Text("Espace utilisé", color = DrasarenColors.textMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
                        Text(state.totalStorageUsedFormatted, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
                // The key joins media type and id, so a movie and a series that share an id (for
                // example both 42) get different keys. Compose throws on duplicate keys in a lazy
                // list, so a repeated type and id pair must not reach this list.
                items(state.items, key = { "${it.entity.mediaType}-${it.entity.tmdbId}" }) { item ->
                    val isMovie = item.entity.mediaType == MediaType.MOVIE.value
                    // togglePause receives the row's current isPaused, so the view model decides
                    // the direction from it. Delete only records the item, and the actual removal
                    // waits for the sheet below.
                    DownloadRow(
                        item = item,
                        isMovie = isMovie,
                        onClick = {
                            when {
                                !isMovie -> onOpenDetail(item.entity.tmdbId)
                                // The series check comes first, so a series still downloading
                                // opens its detail instead of showing this toast. Only movies
                                // reach the toast or playback.
                                item.isDownloading -> Toast.makeText(context, "Téléchargement en cours…", Toast.LENGTH_SHORT).show()
                                else -> onPlayDownload(MediaType.MOVIE, item.entity.tmdbId)
                            }
                        },
                        onTogglePause = { key -> viewModel.togglePause(key, item.isPaused) },
                        onCancel = { key -> viewModel.cancelDownload(key) },
                        onDelete = { pendingDelete = item },
                    )
                }
            }
        }
    }

    // The sheet is composed after the Column, so it draws over the whole screen. The item captured
    // here is the one recorded at tap time, even if the list has changed since.
    pendingDelete?.let { item ->
        val isMovie = item.entity.mediaType == MediaType.MOVIE.value
        // onConfirm clears pendingDelete before calling the view model, so the sheet closes
        // whether or not the deletion changes the list. Movies go to deleteMovie and anything else
        // goes to deleteSeries.
        ConfirmActionSheet(
            title = if (isMovie) "Supprimer ce film ?" else "Supprimer cette série ?",
            message = if (isMovie) "\"${item.entity.title}\" sera retiré de cet appareil."
            else "\"${item.entity.title}\" et tous ses épisodes téléchargés seront retirés de cet appareil.",
            confirmLabel = "Oui, supprimer",
            onConfirm = {
                pendingDelete = null
                if (isMovie) viewModel.deleteMovie(item.entity.tmdbId) else viewModel.deleteSeries(item.entity.tmdbId)
            },
            onDismiss = { pendingDelete = null },
        )
    }
}

/**
 * Lays out one downloaded title as a poster, text column and trailing action icons. The whole row
 * is clickable, and the icons have their own click targets inside it.
 */
@Composable
private fun DownloadRow(
    item: DownloadedMediaItemUi,
    isMovie: Boolean,
    onClick: () -> Unit,
    onTogglePause: (String) -> Unit,
    onCancel: (String) -> Unit,
    onDelete: () -> Unit,
) {
    val entity = item.entity
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(64.dp, 96.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(DrasarenColors.backgroundElevated),
            contentAlignment = Alignment.Center,
        ) {
            AsyncImage(
                model = entity.posterLocalPath?.let { "file://$it" },
                contentDescription = entity.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // The play badge follows the same rule as the click handler: only a movie that is not
            // downloading plays.
            if (isMovie && !item.isDownloading) {
                Box(Modifier.size(30.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.55f)), Alignment.Center) {
                    Icon(Icons.Filled.PlayArrow, "Lire", modifier = Modifier.size(18.dp), tint = Color.White)
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(entity.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(2.dp))
            // A series shows its completed episode count with a plural only above 1. For example,
            // 1 gives "Série · 1 épisode", 3 gives "Série · 3 épisodes" and 0 gives "Série · 0
            // épisode".
            val kind = if (isMovie) "Film" else {
                val n = item.completedEpisodeCount
                "Série · $n épisode${if (n > 1) "s" else ""}"
            }
            Text("$kind · ${item.formattedSize}", color = DrasarenColors.textMuted, fontSize = 11.sp)
            // The status text, live size and bar appear only while isDownloading is true. A paused
            // download still counts as downloading and switches to muted colours.
            if (item.isDownloading) {
                Spacer(Modifier.height(6.dp))
                // The percentage is truncated, not rounded, and is not clamped. For example, 0.457
                // shows 45%.
                Text(
                    if (item.isPaused) "En pause · ${(item.currentProgress * 100).toInt()}%"
                    else "Téléchargement… ${(item.currentProgress * 100).toInt()}%",
                    color = if (item.isPaused) DrasarenColors.textMuted else DrasarenColors.brandRed,
                    fontSize = 11.sp, fontWeight = FontWeight.Medium,
                )
                item.liveSizeText?.let { Text(it, color = DrasarenColors.textMuted, fontSize = 10.sp) }
                Spacer(Modifier.height(4.dp))
                // Only the bar is clamped to the 0..1 range. For example, a progress of 1.3 fills
                // the bar while the text above reads 130%.
                LinearProgressIndicator(
                    progress = { item.currentProgress.coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth().height(3.dp).clip(RoundedCornerShape(50)),
                    color = if (item.isPaused) DrasarenColors.textMuted else DrasarenColors.brandRed,
                    trackColor = DrasarenColors.border,
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        // Pause and cancel act on the running download only, whose key the view model exposes.
        item.activeKey?.let { key ->
            RowIcon(
                if (item.isPaused) Icons.Filled.PlayArrow else Icons.Filled.Pause,
                if (item.isPaused) "Reprendre le téléchargement" else "Mettre en pause",
            ) { onTogglePause(key) }
            // Cancel uses the same active key as pause, so both buttons vanish together when the
            // view model clears activeKey.
            RowIcon(Icons.Filled.Close, "Annuler le téléchargement") { onCancel(key) }
        }
        // Delete is shown for every row, including one that is still downloading.
        RowIcon(Icons.Filled.DeleteOutline, if (isMovie) "Supprimer le film" else "Supprimer la série", onDelete)
    }
}

/**
 * Makes a 34dp circular touch target around an 18dp icon. Clipping comes before clickable, so the
 * ripple stays inside the circle.
 */
@Composable
private fun RowIcon(icon: ImageVector, description: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier.size(34.dp).clip(CircleShape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, description, modifier = Modifier.size(18.dp), tint = DrasarenColors.textMuted)
    }
}
