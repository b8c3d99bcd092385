/*
 * Builds the downloads screen state from four repository flows and sends delete, pause, resume and
 * cancel actions back to the repository. Whenever the stored downloads, progress map, paused keys
 * or stats map emits, each download becomes one item. Its live fields are looked up under a key
 * chosen by media type, and the total size is summed along the way. The state starts as loading
 * until the first combined emission. Deletes run in viewModelScope, while pause, resume and cancel
 * are called directly.
 */
package com.drasaren.app.presentation.screens.downloads

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.drasaren.app.data.local.dao.DownloadDao
import com.drasaren.app.data.local.storage.DownloadStorageManager
import com.drasaren.app.data.repository.DownloadRepository
import com.drasaren.app.domain.model.MediaType
import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class DownloadsViewModel @Inject constructor(
    private val downloadRepository: DownloadRepository,
    private val downloadDao: DownloadDao,
    private val storageManager: DownloadStorageManager
) : ViewModel() {

    val state: StateFlow<DownloadsUiState> = combine(
        downloadRepository.allDownloadsFlow,
        downloadRepository.downloadProgressMap,
        downloadRepository.pausedKeys,
        downloadRepository.downloadStatsMap
    ) { downloads, progressMap, pausedKeys, statsMap ->
        var totalBytes = 0L
        val items = downloads.map { download ->
            totalBytes += download.totalSizeBytes
            // Movies look up their live state by a movie key, and other types by the series'
            // active key. A null key leaves the item showing only stored values.
            val downloadKey = if (download.mediaType == MediaType.MOVIE.value) {
                downloadRepository.movieKey(download.tmdbId)
            } else {
                downloadRepository.activeKeyForSeries(download.tmdbId)
            }
            val isDownloading = downloadKey?.let { downloadRepository.isDownloading(it) } ?: false
            val isPaused = downloadKey?.let { it in pausedKeys } ?: false
            // Progress falls back to the stored downloadProgress when there is no key or the map
            // has no entry for it.
            val progress = downloadKey?.let { progressMap[it] } ?: download.downloadProgress
            // Only TV rows count episodes, and only those whose status string is "COMPLETED".
            val episodeCount = if (download.mediaType == MediaType.TV.value) {
                downloadDao.getEpisodesForSeries(download.tmdbId).count {
                    it.downloadStatus == "COMPLETED"
                }
            } else 0

            // Size and, unless paused, speed of an active download
            val statusLine = downloadKey?.let { key ->
                val stats = if (isDownloading) statsMap[key] else null
                // Both labels join with " · ", and a paused download shows only the size label.
                // With no stats, or when not downloading, the status line is null.
                stats?.let {
                    val speed = if (isPaused) null else it.speedLabel()
                    listOfNotNull(it.sizeLabel(), speed).joinToString(" · ")
                }
            }

            DownloadedMediaItemUi(
                entity = download,
                formattedSize = storageManager.formatFileSize(download.totalSizeBytes),
                completedEpisodeCount = episodeCount,
                isDownloading = isDownloading,
                isPaused = isPaused,
                currentProgress = progress,
                activeKey = downloadKey?.takeIf { isDownloading },
                liveSizeText = statusLine
            )
        }
        // The total counts totalSizeBytes of every download row, whatever its status.
        DownloadsUiState(
            isLoading = false,
            items = items,
            totalStorageUsedFormatted = storageManager.formatFileSize(totalBytes)
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = DownloadsUiState(isLoading = true)
    )

    fun deleteMovie(tmdbId: Int) {
        viewModelScope.launch {
            downloadRepository.deleteMovie(tmdbId)
        }
    }

    fun deleteSeries(seriesTmdbId: Int) {
        viewModelScope.launch {
            downloadRepository.deleteSeries(seriesTmdbId)
        }
    }

    /**
     * isPaused is the current state: true resumes the download and false pauses it.
     */
    fun togglePause(key: String, isPaused: Boolean) {
        if (isPaused) {
            downloadRepository.resumeDownload(key)
        } else {
            downloadRepository.pauseDownload(key)
        }
    }

    fun cancelDownload(key: String) {
        downloadRepository.cancelActiveDownload(key)
    }
}
