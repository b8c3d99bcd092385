/*
 * Drives the screen for a downloaded title viewed offline: it loads the locally stored details
 * once, then builds the episode list for the selected season. It merges the live list of
 * downloaded episodes with the online catalog when the catalog answers. Progress, pause state and
 * stats are passed straight through from DownloadRepository. A separate picker flow fetches
 * download sources for one episode, then registers and starts its download. It also supports
 * pausing, cancelling or deleting episode downloads.
 */
package com.drasaren.app.presentation.screens.offline_detail

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.data.local.dao.DownloadDao
import com.drasaren.app.data.repository.CatalogRepository
import com.drasaren.app.data.repository.DownloadRepository
import com.drasaren.app.data.repository.DownloadStats
import com.drasaren.app.domain.model.EpisodeItem
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.domain.model.StreamOption
import com.drasaren.app.presentation.components.DownloadPickerState
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Détail d'un titre téléchargé, consultable hors-ligne. Combine la fiche stockée localement
 * ([DownloadRepository.getOfflineMediaDetails]), les saisons/épisodes déjà téléchargés et —
 * best-effort si le réseau répond — le catalogue en ligne pour afficher le synopsis/la durée de
 * chaque épisode et permettre la suppression d'un épisode téléchargé.
 */
@HiltViewModel
class OfflineDetailViewModel @Inject constructor(
    private val downloadRepository: DownloadRepository,
    private val downloadDao: DownloadDao,
    private val catalogRepository: CatalogRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * A missing or non-numeric "id" argument gives 0; the type string is resolved by
     * MediaType.from.
     */
    val mediaId: Int = savedStateHandle.get<String>("id")?.toIntOrNull() ?: 0
    val mediaType: MediaType = MediaType.from(savedStateHandle.get<String>("type"))

    private val _state = MutableStateFlow(OfflineDetailUiState())
    val state: StateFlow<OfflineDetailUiState> = _state.asStateFlow()

    /**
     * Holds the collector of the currently selected season; it is replaced on each selectSeason
     * call, so at most one season feeds the state.
     */
    private var seasonJob: Job? = null

    /** Progression / état live des téléchargements en cours (clés d'épisode → fraction). */
    val downloadProgressMap: StateFlow<Map<String, Float>> = downloadRepository.downloadProgressMap
    /**
     * Pause state comes from the repository's own set, so it stays accurate across screens using
     * the same repository.
     */
    val pausedDownloadKeys: StateFlow<Set<String>> = downloadRepository.pausedKeys
    val downloadStatsMap: StateFlow<Map<String, DownloadStats>> = downloadRepository.downloadStatsMap

    /** Téléchargement d'un épisode depuis l'espace offline. */
    private val _downloadPicker = MutableStateFlow<DownloadPickerState?>(null)
    val downloadPicker: StateFlow<DownloadPickerState?> = _downloadPicker.asStateFlow()

    /**
     * The episode and season are captured when the picker opens, so retries and the final download
     * use that season even if the user switches season meanwhile.
     */
    private var pickerEpisode: OfflineEpisodeUi? = null
    private var pickerSeason: Int = 1
    /**
     * The running source fetch, cancelled on dismiss or on a new fetch.
     */
    private var pickerJob: Job? = null

    /** Identifiant d'un épisode dans le repository de téléchargement (progression, pause). */
    fun episodeDownloadKey(seasonNumber: Int, episodeNumber: Int): String =
        downloadRepository.episodeKey(mediaId, seasonNumber, episodeNumber)

    fun isDownloadJobActive(key: String): Boolean = downloadRepository.isDownloading(key)

    /**
     * The current pause state of the key decides the action: a paused download resumes, any other
     * is paused.
     */
    fun toggleEpisodePause(seasonNumber: Int, episodeNumber: Int) {
        val key = episodeDownloadKey(seasonNumber, episodeNumber)
        if (downloadRepository.isPaused(key)) downloadRepository.resumeDownload(key)
        else downloadRepository.pauseDownload(key)
    }

    fun cancelEpisodeDownload(seasonNumber: Int, episodeNumber: Int) {
        downloadRepository.cancelActiveDownload(episodeDownloadKey(seasonNumber, episodeNumber))
    }

    init {
        // Loading starts as soon as the ViewModel is created; the screen only observes state.
        load()
    }

    private fun load() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            val details = downloadRepository.getOfflineMediaDetails(mediaId, mediaType)
            // Without stored details, no season is selected and no episode collection starts.
            if (details == null) {
                _state.value = _state.value.copy(
                    loading = false,
                    error = "Titre non trouvé dans les téléchargements."
                )
                return@launch
            }
            // When the stored details list no season, season 1 is used.
            val firstSeason = details.seasons.firstOrNull()?.seasonNumber ?: 1
            _state.value = _state.value.copy(loading = false, details = details, selectedSeason = firstSeason)
            // Season selection runs only after details are in state, because downloadEpisode reads
            // them later.
            selectSeason(firstSeason)
        }
    }

    fun selectSeason(seasonNumber: Int) {
        // episodesLoading stays true until the first emission from the downloaded-episode flow.
        _state.value = _state.value.copy(selectedSeason = seasonNumber, episodesLoading = true)
        // Cancelling stops the previous season's collector, so an older season cannot overwrite
        // the list.
        seasonJob?.cancel()
        seasonJob = viewModelScope.launch {
            // Tentative best-effort de rafraîchissement des synopsis/durées depuis le réseau.
            val remote = withContext(Dispatchers.IO) {
                // getOrNull turns a network failure into null, which falls back to the
                // downloaded-only list below; the collect guard also drops emissions once another
                // season is selected.
                catalogRepository.episodes(mediaId, seasonNumber).getOrNull()
            }
            // Flux réactif des épisodes téléchargés de cette saison : la liste est reconstruite
            // à chaque émission.
            downloadDao.getEpisodesForSeasonFlow(mediaId, seasonNumber).collect { downloaded ->
                if (_state.value.selectedSeason != seasonNumber) return@collect
                // Downloaded rows indexed by episode number, used to attach each download to its
                // catalog episode.
                val downloadedByNumber = downloaded.associateBy { it.episodeNumber }
                val episodes = if (remote.isNullOrEmpty()) {
                    downloaded.map { d ->
                        OfflineEpisodeUi(
                            episodeNumber = d.episodeNumber,
                            name = d.name,
                            overview = d.overview,
                            stillUrl = d.stillLocalPath?.let { "file://$it" },
                            runtime = d.runtimeMinutes,
                            entity = d
                        )
                    }
                } else {
                    // Online case: one row per catalog episode, with entity null for episodes not
                    // downloaded. For example, catalog episodes 1–8 with 2 and 5 downloaded give 8
                    // rows, and only 2 and 5 carry an entity. Downloaded episodes missing from the
                    // catalog are not listed. A local still is preferred over the remote one.
                    remote.map { ep ->
                        val d = downloadedByNumber[ep.episodeNumber]
                        OfflineEpisodeUi(
                            episodeNumber = ep.episodeNumber,
                            name = ep.name,
                            overview = ep.overview,
                            stillUrl = if (d != null && d.stillLocalPath != null) "file://${d.stillLocalPath}" else ep.stillUrl,
                            runtime = ep.runtime,
                            entity = d
                        )
                    }
                }
                // Each emission replaces the whole list, so deletions and new downloads show up
                // without a manual refresh.
                _state.value = _state.value.copy(episodesLoading = false, episodes = episodes)
            }
        }
    }

    /** Ouvre la sélection de source pour télécharger l'épisode [episodeUi] depuis l'espace offline. */
    fun requestEpisodeDownload(episodeUi: OfflineEpisodeUi) {
        pickerEpisode = episodeUi
        // The season comes from state at request time, not from the episode itself.
        pickerSeason = _state.value.selectedSeason
        openPicker()
    }

    /** Relance la récupération des sources pour l'épisode actuellement en attente. */
    fun retryDownloadSources() = openPicker()

    fun dismissDownloadPicker() {
        // Setting null both hides the picker and marks it dismissed for an in-flight fetch.
        pickerJob?.cancel()
        _downloadPicker.value = null
    }

    /** L'utilisateur a choisi une source : on télécharge l'épisode. */
    fun onDownloadSourceSelected(source: StreamOption) {
        // Nothing happens without a pending episode. The picker is dismissed before the download
        // starts.
        val episode = pickerEpisode ?: return
        dismissDownloadPicker()
        downloadEpisode(episode, source)
    }

    private fun openPicker() {
        val episode = pickerEpisode ?: return
        val season = pickerSeason
        // For example, season 2, episode 5 named "Pilot" gives "S2E5 · Pilot".
        val label = "S${season}E${episode.episodeNumber} · ${episode.name}"
        pickerJob?.cancel()
        // The picker is reset to a new state carrying only the title while sources load.
        _downloadPicker.value = DownloadPickerState(title = label)
        pickerJob = viewModelScope.launch {
            val sources = withContext(Dispatchers.IO) {
                downloadRepository.availableSources(
                    tmdbId = mediaId,
                    type = mediaType,
                    season = season,
                    episode = episode.episodeNumber,
                    runtimeMinutes = episode.runtime
                )
            }
            // If the picker was dismissed during the fetch, the result is discarded instead of
            // reopening it.
            if (_downloadPicker.value == null) return@launch
            // Cancellation is rethrown so the coroutine ends normally instead of showing an error.
            sources.onSuccess { list ->
                _downloadPicker.value = DownloadPickerState(title = label, loading = false, sources = list)
            }.onFailure { e ->
                if (e is CancellationException) throw e
                // When the exception has no message, the French connection hint below is shown.
                Log.e(TAG, "Sources de téléchargement $mediaType/$mediaId", e)
                _downloadPicker.value = DownloadPickerState(
                    title = label,
                    loading = false,
                    error = e.message
                        ?: "Impossible de récupérer les sources. Vérifiez votre connexion."
                )
            }
        }
    }

    private fun downloadEpisode(episode: OfflineEpisodeUi, source: StreamOption) {
        // Without loaded details the request is silently ignored.
        val details = _state.value.details ?: return
        val season = pickerSeason
        val item = EpisodeItem(
            episodeNumber = episode.episodeNumber,
            name = episode.name,
            overview = episode.overview,
            stillUrl = episode.stillUrl,
            runtime = episode.runtime
        )
        viewModelScope.launch {
            // The episode is registered for its season before the download starts. A failure in
            // either step is only logged, with no state shown to the user.
            runCatching {
                downloadRepository.registerSeasonEpisodes(details, season, listOf(item))
                downloadRepository.startEpisodeDownload(details, season, item, source)
            }.onFailure { e ->
                Log.e(TAG, "Échec du lancement du téléchargement depuis l'espace offline", e)
            }
        }
    }

    fun deleteEpisode(season: Int, episode: Int) {
        viewModelScope.launch {
            // Only the repository is called here; no screen state is changed directly.
            downloadRepository.deleteEpisode(mediaId, season, episode)
        }
    }

    private companion object {
        /**
         * Log tag used for source and download failures.
         */
        const val TAG = "OfflineDetailViewModel"
    }
}
