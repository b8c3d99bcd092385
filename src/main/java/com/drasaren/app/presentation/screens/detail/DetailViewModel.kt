/*
 * Backs a title's detail screen. It reads the id and type from the saved navigation state, loads
 * the title's record with an offline fallback, and for a series then loads the selected season's
 * episodes. The resume position and comments load in their own coroutines, and all of this is
 * merged into one DetailUiState flow, which favorite toggling and comment posting also update.
 * Downloads go through a picker: a request records its target, openPicker fetches sources into a
 * separate picker flow, and choosing a source closes the picker and starts the download. Download
 * progress, stats, paused keys and stored entities come straight from the download repository,
 * keyed by the strings from movieDownloadKey and episodeDownloadKey.
 */
package com.drasaren.app.presentation.screens.detail

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.data.local.entity.DownloadedEpisodeEntity
import com.drasaren.app.data.local.entity.DownloadedMediaEntity
import com.drasaren.app.data.repository.CatalogRepository
import com.drasaren.app.data.repository.DownloadRepository
import com.drasaren.app.data.repository.DownloadStats
import com.drasaren.app.data.repository.LibraryRepository
import com.drasaren.app.data.repository.TitleUnavailableException
import com.drasaren.app.domain.model.EpisodeItem
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.domain.model.StreamOption
import com.drasaren.app.presentation.components.DownloadPickerState
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

@HiltViewModel
class DetailViewModel @Inject constructor(
    private val catalogRepository: CatalogRepository,
    private val libraryRepository: LibraryRepository,
    private val downloadRepository: DownloadRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * The id may arrive as a string or an int. "42" parses to 42, an Int 42 is used as is, and
     * anything else, such as "abc" or a missing entry, yields 0, which load treats as invalid.
     */
    val mediaId = (savedStateHandle.get<Any>("id") as? String)?.toIntOrNull()
        ?: savedStateHandle.get<Any>("id") as? Int
        ?: 0
    /**
     * The type may likewise be a string or a MediaType whose value is passed on. If neither
     * matches, MediaType.from receives null.
     */
    val mediaType = MediaType.from(savedStateHandle.get<Any>("type") as? String ?: (savedStateHandle.get<Any>("type") as? MediaType)?.value)
    private val _state = MutableStateFlow(DetailUiState())
    val state: StateFlow<DetailUiState> = _state.asStateFlow()

    /**
     * Stays collected for 5 s after the last subscriber leaves, so a brief resubscribe does not
     * restart the query. It starts as null until the repository emits.
     */
    val movieDownloadedEntity: StateFlow<DownloadedMediaEntity?> =
        downloadRepository.getMediaFlow(mediaId, MediaType.MOVIE)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val seriesDownloadedEpisodes: StateFlow<List<DownloadedEpisodeEntity>> =
        downloadRepository.getEpisodesForSeriesFlow(mediaId)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * These three flows are the repository's own shared flows, so progress for every download is
     * visible here, not only this title's.
     */
    val downloadProgressMap: StateFlow<Map<String, Float>> = downloadRepository.downloadProgressMap
    val downloadStatsMap: StateFlow<Map<String, DownloadStats>> = downloadRepository.downloadStatsMap
    val pausedDownloadKeys: StateFlow<Set<String>> = downloadRepository.pausedKeys

    fun isDownloadJobActive(key: String): Boolean = downloadRepository.isDownloading(key)

    /**
     * Loading starts as soon as the view model is created, so the screen needs no explicit call.
     */
    init {
        load()
    }

    /**
     * Reruns every part of load, launching fresh coroutines without cancelling any from an earlier
     * call.
     */
    fun refresh() = load()

    private fun load() {
        // An id of 0 or below replaces the whole state, which drops any earlier details, and
        // starts no coroutine.
        if (mediaId <= 0) {
            _state.value = DetailUiState(loading = false, error = "Identifiant du titre invalide.")
            return
        }
        viewModelScope.launch {
            // Favorite status comes from the in-memory key set, with keys built as the type value,
            // a dash and the id, so id 42 gives a key ending in "-42".
            _state.value = _state.value.copy(
                loading = true,
                error = null,
                isFavorite = libraryRepository.favoriteKeys.value.contains("${mediaType.value}-$mediaId"),
            )
            // Fiche en ligne limitée à 25 s, avec repli sur la copie hors ligne.
            var titleUnavailable = false
            // A failure returns null from the fold, and so does the timeout. Either way the elvis
            // falls through to the offline copy. A TitleUnavailableException only sets the flag,
            // so an offline copy still wins if one exists.
            val details = withContext(Dispatchers.IO) {
                withTimeoutOrNull(25_000) {
                    catalogRepository.details(mediaId, mediaType)
                        .fold(
                            onSuccess = { it },
                            onFailure = { error ->
                                when (error) {
                                    is TitleUnavailableException -> titleUnavailable = true
                                    else -> Log.e(TAG, "Chargement fiche $mediaType/$mediaId", error)
                                }
                                null
                            },
                        )
                } ?: downloadRepository.getOfflineMediaDetails(mediaId, mediaType)
            }
            // Only when both the online and offline lookups give nothing does an error show, and
            // its wording depends on the flag.
            if (details == null) {
                _state.value = _state.value.copy(
                    loading = false,
                    // Titre retiré : inutile d'évoquer la connexion.
                    error = if (titleUnavailable) {
                        "Ce titre n'est plus disponible."
                    } else {
                        "Fiche indisponible pour le moment. Vérifiez votre connexion puis réessayez."
                    },
                )
                return@launch
            }
            // A title with no seasons defaults to season 1.
            val firstSeason = details.seasons.firstOrNull()?.seasonNumber ?: 1
            // copy keeps fields set by the other jobs, such as resumeSeconds and comments,
            // whichever finishes first.
            _state.value = _state.value.copy(
                details = details,
                loading = false,
                error = null,
                selectedSeason = firstSeason,
            )
            // For a series, episodes of the first season are fetched right away. Movies skip this
            // step.
            if (mediaType == MediaType.TV) selectSeason(firstSeason)
        }
        // L'historique et les commentaires sont chargés en parallèle,
        // hors du chargement de la fiche.
        viewModelScope.launch {
            // The first history entry matching this id, compared as a string, and this type
            // supplies the position. No match or any exception gives 0.
            val progress = withContext(Dispatchers.IO) {
                runCatching {
                    libraryRepository.history()
                        .firstOrNull { it.mediaId == mediaId.toString() && it.mediaType == mediaType }
                        ?.progressSeconds ?: 0
                }.getOrDefault(0)
            }
            // These two jobs run independently of the details load, so their results may land
            // before or after it. They write the state on the main thread, as the load does, so
            // no write is lost to another.
            _state.value = _state.value.copy(resumeSeconds = progress)
        }
        viewModelScope.launch {
            // Any failure while fetching comments leaves an empty list.
            val comments = withContext(Dispatchers.IO) { runCatching { libraryRepository.comments(mediaId) }.getOrDefault(emptyList()) }
            _state.value = _state.value.copy(comments = comments)
        }
    }

    fun selectSeason(seasonNumber: Int) {
        // The season is stored before the fetch starts, so the check after the fetch can tell
        // whether this request is still current.
        _state.value = _state.value.copy(selectedSeason = seasonNumber, episodesLoading = true)
        viewModelScope.launch {
            val episodes = withContext(Dispatchers.IO) {
                catalogRepository.episodes(mediaId, seasonNumber)
                    .getOrNull()
                    ?.takeIf { it.isNotEmpty() }
                    ?: downloadRepository.getOfflineEpisodes(mediaId, seasonNumber).map { episode ->
                        EpisodeItem(
                            episodeNumber = episode.episodeNumber,
                            name = episode.name,
                            overview = episode.overview,
                            stillUrl = episode.stillLocalPath?.let { "file://$it" },
                            runtime = episode.runtimeMinutes,
                        )
                    }
            }
            // A late answer for a season that is no longer selected is dropped.
            if (_state.value.selectedSeason == seasonNumber) {
                // When a stale answer is dropped, episodesLoading stays true until the newer
                // request's answer clears it.
                _state.value = _state.value.copy(episodes = episodes, episodesLoading = false)
            }
        }
    }

    fun toggleFavorite() {
        // Does nothing until details have loaded.
        val details = _state.value.details ?: return
        viewModelScope.launch {
            // The repository returns the new favorite status, and the state takes that value
            // rather than flipping its own.
            val isFavorite = libraryRepository.toggleFavorite(
                MediaItem(
                    details.id,
                    details.title,
                    details.mediaType,
                    details.posterUrl,
                    details.backdropUrl,
                    details.overview,
                    details.year,
                    details.rating,
                ),
            )
            _state.value = _state.value.copy(isFavorite = isFavorite)
        }
    }

    fun onCommentDraftChange(value: String) {
        _state.value = _state.value.copy(commentDraft = value)
    }

    fun postComment() {
        // The trimmed text is posted, so "  hi " is sent as "hi", and a draft of only spaces is
        // ignored.
        val text = _state.value.commentDraft.trim()
        // The postingComment flag blocks a second post while one is in flight.
        if (text.isEmpty() || _state.value.postingComment) return
        _state.value = _state.value.copy(postingComment = true)
        viewModelScope.launch {
            // A post that fails keeps the draft, so the text is not lost.
            val posted = libraryRepository.postComment(mediaId, mediaType, text).isSuccess
            // Comments are reloaded whether the post succeeded or not.
            val comments = withContext(Dispatchers.IO) { libraryRepository.comments(mediaId) }
            _state.value = _state.value.copy(
                comments = comments,
                commentDraft = if (posted) "" else text,
                postingComment = false,
            )
        }
    }

    // État du sélecteur de sources de téléchargement.
    private var pickerJob: Job? = null
    /**
     * A null value means the picker targets the movie, and a non-null value means that episode.
     */
    private var pickerEpisode: EpisodeItem? = null
    private var pickerSeason: Int = 1
    private var pickerEpisodes: List<EpisodeItem> = emptyList()

    /**
     * Null means the picker is closed. openPicker checks this before publishing its result.
     */
    private val _downloadPicker = MutableStateFlow<DownloadPickerState?>(null)
    val downloadPicker: StateFlow<DownloadPickerState?> = _downloadPicker.asStateFlow()

    fun requestMovieDownload() {
        val details = _state.value.details ?: return
        if (mediaType != MediaType.MOVIE) return
        // Clearing the episode marks the target as the movie.
        pickerEpisode = null
        openPicker(details.title)
    }

    fun requestEpisodeDownload(episode: EpisodeItem) {
        if (mediaType != MediaType.TV) return
        pickerEpisode = episode
        // The season and its episodes are captured now, so switching seasons while the picker is
        // open doesn't change the target.
        pickerSeason = _state.value.selectedSeason
        pickerEpisodes = _state.value.episodes
        openPicker("S${pickerSeason}E${episode.episodeNumber} · ${episode.name}")
    }

    fun retryDownloadSources() {
        // A retry reuses the open picker's title and does nothing when the picker is closed.
        val title = _downloadPicker.value?.title ?: return
        openPicker(title)
    }

    fun dismissDownloadPicker() {
        // Cancels any source fetch in progress before closing, so a late result cannot reopen the
        // picker.
        pickerJob?.cancel()
        _downloadPicker.value = null
    }

    fun onDownloadSourceSelected(source: StreamOption) {
        // The target is read before closing the picker, then the download starts for the movie or
        // for the recorded episode and season.
        val episode = pickerEpisode
        dismissDownloadPicker()
        if (episode == null) downloadMovie(source) else downloadEpisode(episode, pickerSeason, source)
    }

    private fun openPicker(title: String) {
        // A fetch from an earlier open is cancelled, and the picker shows its initial state for
        // the new title while sources load.
        pickerJob?.cancel()
        _downloadPicker.value = DownloadPickerState(title)
        // The target is copied into locals, so the coroutine uses the values from the moment the
        // picker opened.
        val episode = pickerEpisode
        val season = pickerSeason
        pickerJob = viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                // A movie request sends season 1, episode 1 and the film's runtime. An episode
                // request sends the captured season, the episode number and the episode's runtime.
                downloadRepository.availableSources(
                    tmdbId = mediaId,
                    type = mediaType,
                    season = if (episode == null) 1 else season,
                    episode = episode?.episodeNumber ?: 1,
                    runtimeMinutes = if (episode == null) _state.value.details?.runtimeMinutes else episode.runtime,
                )
            }
            // Ne pas ressusciter le sélecteur si l'utilisateur l'a fermé entre-temps.
            if (_downloadPicker.value == null) return@launch
            // A cancellation is rethrown rather than shown as an error. Any other failure shows
            // its message, or a connection hint when it has none.
            _downloadPicker.value = result.fold(
                onSuccess = { DownloadPickerState(title, false, sources = it) },
                onFailure = { error ->
                    if (error is CancellationException) throw error
                    Log.e(TAG, "Sources de téléchargement $mediaType/$mediaId", error)
                    DownloadPickerState(
                        title,
                        false,
                        error = error.message
                            ?: "Impossible de récupérer les sources. Vérifiez votre connexion.",
                    )
                },
            )
        }
    }

    private fun downloadMovie(source: StreamOption) {
        // Nothing starts if the details are gone or the title is not a movie.
        val details = _state.value.details ?: return
        if (mediaType != MediaType.MOVIE) return
        downloadRepository.startMovieDownload(details, source)
    }

    /**
     * Keys come from the repository, so these match the keys used in the progress, stats and
     * paused maps.
     */
    fun movieDownloadKey(): String = downloadRepository.movieKey(mediaId)

    fun episodeDownloadKey(seasonNumber: Int, episodeNumber: Int): String =
        downloadRepository.episodeKey(mediaId, seasonNumber, episodeNumber)

    fun deleteMovieDownload() {
        if (mediaType != MediaType.MOVIE) return
        // Deletion runs in a coroutine, and the entity flows above reflect the result once the
        // repository updates.
        viewModelScope.launch { downloadRepository.deleteMovie(mediaId) }
    }

    fun cancelMovieDownload() {
        if (mediaType != MediaType.MOVIE) return
        // Stops the active download identified by the movie key.
        downloadRepository.cancelActiveDownload(movieDownloadKey())
    }

    private fun downloadEpisode(episode: EpisodeItem, seasonNumber: Int, source: StreamOption) {
        val details = _state.value.details ?: return
        if (mediaType != MediaType.TV) return
        // The episode list is the one captured with the season when the picker opened. The season's
        // episodes are registered before the download of this one starts.
        val episodes = pickerEpisodes
        viewModelScope.launch {
            // Both calls run in the same coroutine, so the season's episodes are registered before
            // this episode's download starts.
            downloadRepository.registerSeasonEpisodes(details, seasonNumber, episodes)
            downloadRepository.startEpisodeDownload(details, seasonNumber, episode, source)
        }
    }

    fun deleteEpisodeDownload(seasonNumber: Int, episodeNumber: Int) {
        // Removes the stored episode identified by the season and episode numbers.
        viewModelScope.launch { downloadRepository.deleteEpisode(mediaId, seasonNumber, episodeNumber) }
    }

    fun toggleMoviePause() {
        if (mediaType != MediaType.MOVIE) return
        toggleDownloadPause(movieDownloadKey())
    }

    fun toggleEpisodePause(seasonNumber: Int, episodeNumber: Int) =
        toggleDownloadPause(episodeDownloadKey(seasonNumber, episodeNumber))

    /**
     * Resumes the download when the repository reports it paused and pauses it otherwise, so each
     * call flips the state.
     */
    private fun toggleDownloadPause(key: String) {
        if (downloadRepository.isPaused(key)) downloadRepository.resumeDownload(key)
        else downloadRepository.pauseDownload(key)
    }

    fun cancelEpisodeDownload(seasonNumber: Int, episodeNumber: Int) {
        // Stops the active download identified by the episode key.
        downloadRepository.cancelActiveDownload(episodeDownloadKey(seasonNumber, episodeNumber))
    }

    private companion object {
        /**
         * Tag used for this class's error logs.
         */
        const val TAG = "DetailViewModel"
    }
}
