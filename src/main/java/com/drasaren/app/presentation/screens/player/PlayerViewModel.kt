/*
 * Drives the player screen: it reads the title id, type, season, episode and start position from
 * the navigation arguments, finds a stream to play and publishes everything the screen shows
 * through one state flow. At construction, two independent coroutines start: one loads catalog
 * details and comments, the other resolves the stream. Resolution prefers a downloaded copy and
 * otherwise runs a network lookup with a time limit. Episode changes, audio switches, retries and
 * the HLS fallback all reset fields and call resolve again, which cancels the previous resolution
 * and subtitle polling so only the latest request writes a source. For series, next and previous
 * episodes are recomputed after each source or season load.
 */
package com.drasaren.app.presentation.screens.player

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.core.AppLog
import com.drasaren.app.core.userMessage
import com.drasaren.app.data.repository.CatalogRepository
import com.drasaren.app.data.repository.DownloadRepository
import com.drasaren.app.data.repository.LibraryRepository
import com.drasaren.app.data.repository.PlaybackRepository
import com.drasaren.app.data.repository.PremiumRequiredException
import com.drasaren.app.domain.model.EpisodeItem
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.domain.model.StreamSource
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import retrofit2.HttpException
import javax.inject.Inject

@HiltViewModel
class PlayerViewModel @Inject constructor(
    internal val playbackRepository: PlaybackRepository,
    internal val catalogRepository: CatalogRepository,
    internal val libraryRepository: LibraryRepository,
    internal val downloadRepository: DownloadRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * A missing or non-numeric "id" gives 0 instead of failing; the same pattern gives season 1,
     * episode 1 and start 0 below.
     */
    val mediaId: Int = savedStateHandle.get<String>("id")?.toIntOrNull() ?: 0
    val mediaType: MediaType = MediaType.from(savedStateHandle.get<String>("type"))
    /**
     * Only seeds the state; afterwards the playing season and episode live in the state and are
     * changed by playEpisode.
     */
    private val initialSeason: Int = savedStateHandle.get<String>("season")?.toIntOrNull() ?: 1
    private val initialEpisode: Int = savedStateHandle.get<String>("episode")?.toIntOrNull() ?: 1

    /**
     * Position (secondes) sur laquelle démarrer la lecture du flux résolu.
     * Elle vient de la navigation, d'une reprise mémorisée, d'un changement
     * « Audio » ou d'un repli HLS, et est remise à zéro par [consumeStartSeconds].
     */
    var startSeconds: Int = savedStateHandle.get<String>("start")?.toIntOrNull() ?: 0
        private set

    /**
     * `true` si le lecteur doit se contenter du flux HLS, sans tenter de lecture DASH.
     */
    var hlsOnly: Boolean = false
        /**
         * Set by fallbackToHls and cleared only by playEpisode, so it persists across retries and
         * audio changes on the same episode. It is also passed to refreshSubtitles and picks the
         * generic error text.
         */
        private set

    /**
     * Series open on the season tab and other types on details; selectedSeason starts equal to
     * season so the listed episodes match the one playing.
     */
    private val _state = MutableStateFlow(
        PlayerUiState(
            season = initialSeason,
            episode = initialEpisode,
            selectedSeason = initialSeason,
            selectedTab = if (mediaType == MediaType.TV) PlayerTab.SEASON else PlayerTab.DETAILS,
        ),
    )
    val state: StateFlow<PlayerUiState> = _state.asStateFlow()

    /**
     * Set by selectAudio and reset by playEpisode. It is compared with the source's
     * audioConfirmedFrench to skip a redundant resolution.
     */
    internal var forceFrenchDub: Boolean = false
    /**
     * Keeping each job lets a new request cancel the previous one of the same kind, so an older
     * coroutine cannot overwrite state with a stale result.
     */
    private var resolveJob: Job? = null
    private var nextLookupJob: Job? = null
    private var subtitlePollJob: Job? = null

    /**
     * Both calls only launch coroutines and return, so details may arrive before or after the
     * source.
     */
    init {
        loadCatalogSideData()
        // Lance toujours la lecture, même hors ligne : si un téléchargement
        // existe, il est lu depuis le stockage de l'appareil (voir resolve()).
        resolve(language = "vf")
    }

    private fun loadCatalogSideData() {
        viewModelScope.launch {
            val details = withContext(Dispatchers.IO) {
                CatalogDetailsLoader(this@PlayerViewModel)()
            }
            _state.value = _state.value.copy(details = details)
            if (mediaType == MediaType.TV) {
                // loadOnly = false makes this season load also refresh the neighbours once its
                // episodes arrive.
                selectSeason(_state.value.season, loadOnly = false)
            }
            // Runs after details are stored because both neighbour searches return null while
            // details are null.
            refreshEpisodeNeighbors()
        }
        viewModelScope.launch {
            // Failing to load comments leaves an empty list instead of an error. The state is
            // written on the main thread, as every other write is, so none is lost.
            val comments = withContext(Dispatchers.IO) { runCatching { CommentsLoader(this@PlayerViewModel)() }.getOrDefault(emptyList()) }
            _state.value = _state.value.copy(comments = comments)
        }
    }

    fun selectTab(tab: PlayerTab) {
        _state.value = _state.value.copy(selectedTab = tab)
    }

    /**
     * The season is marked selected and loading before the fetch starts; a failed fetch gives an
     * empty list.
     */
    fun selectSeason(seasonNumber: Int, loadOnly: Boolean = true) {
        _state.value = _state.value.copy(selectedSeason = seasonNumber, episodesLoading = true)
        viewModelScope.launch {
            val episodes = withContext(Dispatchers.IO) {
                catalogRepository.episodes(mediaId, seasonNumber).getOrNull().orEmpty()
            }
            // A late answer for a season that is no longer selected is dropped.
            if (_state.value.selectedSeason == seasonNumber) {
                _state.value = _state.value.copy(
                    episodes = episodes,
                    episodesLoading = false,
                )
            }
            // Runs even when the fetched list was dropped as stale.
            if (!loadOnly) refreshEpisodeNeighbors()
        }
    }

    /**
     * Applique le choix « Audio » du menu du lecteur au film/épisode en cours :
     * le flux est de nouveau résolu, puis repris à la position indiquée.
     */
    fun selectAudio(frenchDub: Boolean, resumeSeconds: Int) {
        // Returns early only when the request matches both the flag and the dub confirmed by the
        // current source. With no source, a null is compared against a Boolean, so the call never
        // returns early then.
        if (forceFrenchDub == frenchDub && _state.value.source?.audioConfirmedFrench == frenchDub) {
            return
        }
        AppLog.d(
            "PLAYER",
            "Menu Audio : ${if (frenchDub) "French dub" else "Original Audio"}",
            mapOf("reprise" to resumeSeconds),
        )
        forceFrenchDub = frenchDub
        // A non-zero value here makes resolve skip its saved-progress lookup.
        startSeconds = resumeSeconds
        // The language stays "vf" for both menu choices; only forceFrenchDub differs between them.
        resolve(language = "vf")
    }

    fun resolve(language: String) {
        // Cancelling both jobs first means a slow earlier resolution or polling loop cannot
        // replace the source chosen by this call.
        resolveJob?.cancel()
        subtitlePollJob?.cancel()
        // Captured before launching so the lookups, logs and subtitle polling all use the episode
        // requested now, even if the state changes meanwhile.
        val season = _state.value.season
        val episode = _state.value.episode
        // Clearing the source and flags up front shows loading at once and drops any earlier error
        // or premium prompt.
        _state.value = _state.value.copy(
            loading = true,
            source = null,
            language = language,
            error = null,
            showNextEpisodePrompt = false,
            premiumRequired = false,
            subtitlesLoading = false,
        )
        resolveJob = viewModelScope.launch {
            // Reprise automatique : si l'utilisateur rouvre un titre déjà entamé,
            // la lecture doit reprendre sur sa position mémorisée, même si rien ne
            // lui a été transmis lors de la navigation.
            if (startSeconds == 0) {
                val saved = withContext(Dispatchers.IO) {
                    SavedProgressLookup(this@PlayerViewModel)()
                }
                // Takes the first saved entry for the captured season and episode that is marked
                // resumable; with none, playback starts at 0.
                val resumable = saved.firstOrNull {
                    it.season == season && it.episode == episode && it.resumable
                }
                if (resumable != null) {
                    startSeconds = resumable.positionSeconds
                    AppLog.d(
                        "PLAYER",
                        "Reprise locale à ${resumable.positionSeconds}s " +
                            "($mediaType/$mediaId S${season}E$episode)",
                    )
                }
            }
            val localPath = withContext(Dispatchers.IO) {
                LocalPathLookup(this@PlayerViewModel, season, episode)()
            }
            // A downloaded copy wins; the network resolver runs only when the local lookup returns
            // null.
            if (localPath == null) {
                // Disjoncteur : la recherche du flux est abandonnée après 95 s,
                // pour que l'écran de chargement ne reste jamais bloqué.
                val result = withTimeoutOrNull(95_000) {
                    StreamResolver(this@PlayerViewModel, season, episode, language)()
                }
                // Null here only means the time limit was hit; resolver errors arrive as a failed
                // Result and are handled below.
                if (result == null) {
                    // Le disjoncteur a sauté : le message reste neutre, le détail
                    // technique est écrit dans AppLog.
                    AppLog.w("VF", "Délai dépassé (95 s) pour $mediaType/$mediaId S${season}E$episode")
                    _state.value = _state.value.copy(
                        loading = false,
                        source = null,
                        isLocal = false,
                        error = "La recherche du flux a pris trop de temps. Réessayez dans un instant.",
                    )
                } else {
                    // A success may carry a null source; loading then ends with neither source nor
                    // error, and no polling starts.
                    result
                        .onSuccess { source ->
                            _state.value = _state.value.copy(
                                loading = false,
                                source = source,
                                isLocal = false,
                            )
                            refreshEpisodeNeighbors()
                            if (source != null) startSubtitlePolling(source, season, episode, language)
                        }
                        .onFailure { error ->
                            val premiumRequired = error is PremiumRequiredException
                            _state.value = _state.value.copy(
                                loading = false,
                                source = null,
                                isLocal = false,
                                premiumRequired = premiumRequired,
                                error = resolveErrorMessage(error, language),
                            )
                        }
                }
            } else {
                AppLog.d("PLAYER", "Lecture de la copie téléchargée ($mediaType/$mediaId S${season}E$episode)")
                val urlString = if (localPath.startsWith("file://")) localPath else "file://$localPath"
                val offlineSubtitles = withContext(Dispatchers.IO) {
                    OfflineSubtitlesLookup(this@PlayerViewModel, season, episode)()
                }
                // isLocal = true makes saveProgress send remote = false and limits the neighbour
                // searches to downloaded episodes.
                _state.value = _state.value.copy(
                    loading = false,
                    source = StreamSource(
                        streamUrl = urlString,
                        language = language,
                        subtitles = offlineSubtitles,
                    ),
                    error = null,
                    isLocal = true,
                )
                refreshEpisodeNeighbors()
            }
        }
    }

    /**
     * Fetches subtitles that arrive after playback starts, but only while a source with the same
     * stream URL is still shown.
     */
    private fun startSubtitlePolling(
        source: StreamSource,
        season: Int,
        episode: Int,
        language: String,
    ) {
        subtitlePollJob?.cancel()
        // With a French track already present it returns without polling, leaving subtitlesLoading
        // false as resolve set it.
        if (source.subtitles.any { it.language.startsWith("fr", ignoreCase = true) }) return
        subtitlePollJob = viewModelScope.launch {
            _state.value = _state.value.copy(subtitlesLoading = true)
            // Attentes cumulées définies par SUBTITLE_POLL_DELAYS_MS.
            // La source courante reste en lecture pendant cette récupération.
            var previousDelay = 0L
            for (delayMs in SUBTITLE_POLL_DELAYS_MS) {
                // The delays are cumulative, so each wait is the gap from the previous entry;
                // entries of 5000 and 15000 would wait 5 s, then 10 s.
                delay(delayMs - previousDelay)
                // Stops when the source was cleared or replaced. It matches on the stream URL, so
                // a copy carrying updated subtitles still counts.
                val current = _state.value.source?.takeIf { it.streamUrl == source.streamUrl }
                    ?: break
                // Uses the season, episode and language captured at resolution, but the current
                // values of hlsOnly and forceFrenchDub.
                val refreshed = playbackRepository.refreshSubtitles(
                    tmdbId = mediaId,
                    type = mediaType,
                    season = season,
                    episode = episode,
                    language = language,
                    hlsOnly = hlsOnly,
                    forceFrenchDub = forceFrenchDub,
                )
                if (refreshed != null) {
                    val hasFrench = refreshed.any { it.language.startsWith("fr", ignoreCase = true) }
                    // Only a longer list replaces the tracks. For example, 2 shown then 3 received
                    // replaces them; 3 then 3 keeps the shown list.
                    if (refreshed.size > current.subtitles.size) {
                        AppLog.d(
                            "VF",
                            "Sous-titres tardifs reçus",
                            mapOf(
                                "avant" to current.subtitles.size,
                                "après" to refreshed.size,
                                "français" to hasFrench,
                                "à" to "${delayMs / 1000}s",
                            ),
                        )
                        _state.value = _state.value.copy(source = current.copy(subtitles = refreshed))
                    }
                    // A French track ends polling early; otherwise the loop runs until the delays
                    // are exhausted.
                    if (hasFrench) break
                }
                previousDelay = delayMs
            }
            // Reached after the last delay or a break. A cancelled job never gets here, but
            // resolve already resets subtitlesLoading itself.
            _state.value = _state.value.copy(subtitlesLoading = false)
        }
    }

    /**
     * 401 and 503 get fixed texts. Any other error goes through userMessage, with a fallback that
     * depends on hlsOnly and the language.
     */
    private fun resolveErrorMessage(error: Throwable?, language: String): String {
        if (error is HttpException) {
            when (error.code()) {
                401 -> return "Votre session a expiré. Reconnectez-vous puis réessayez."
                503 -> return "Le serveur est très sollicité en ce moment. Réessayez dans quelques instants."
            }
        }
        val fallback = if (hlsOnly) "La lecture de ce titre a échoué. Réessayez dans un instant." else
            unavailableMessage(language)
        // A null error returns the fallback directly.
        return error?.userMessage(fallback) ?: fallback
    }

    /**
     * Only LANG_VOSTFR gets the VOSTFR text; every other language, "vf" included, gets the VF
     * text.
     */
    private fun unavailableMessage(language: String): String =
        if (language == PlaybackRepository.LANG_VOSTFR) {
            "Ce titre n'est pas disponible en VOSTFR pour le moment."
        } else {
            "Ce titre n'est pas disponible en VF pour le moment."
        }

    /**
     * Nouvelle tentative après une erreur : l'erreur est effacée et, sans source, le flux est
     * de nouveau résolu. Avec une source, c'est l'écran qui prépare de nouveau le lecteur.
     */
    fun onRetry() {
        _state.value = _state.value.copy(error = null)
        // Reuses the stored language so the retry asks for the same one as before.
        if (_state.value.source == null) resolve(_state.value.language)
    }

    /**
     * Repli sur le flux HLS seul, déclenché par le lecteur après un échec DASH.
     * Renvoie `false` si ce repli est déjà actif.
     */
    fun fallbackToHls(resumeSeconds: Int): Boolean {
        // Only playEpisode clears hlsOnly, so a second DASH failure on the same episode returns
        // false.
        if (hlsOnly) return false
        AppLog.w("PLAYER", "Repli sur HLS seul après un échec DASH", mapOf("reprise" to resumeSeconds))
        hlsOnly = true
        startSeconds = resumeSeconds
        resolve(_state.value.language)
        return true
    }

    /**
     * Récupère puis remet à zéro la position de reprise.
     */
    fun consumeStartSeconds(): Int {
        // Zeroing after the read makes a second call return 0 and lets the next resolve look up
        // saved progress again.
        val value = startSeconds
        startSeconds = 0
        return value
    }

    /**
     * Per-episode flags are reset so DASH and the default audio are tried again for the new
     * episode.
     */
    fun playEpisode(season: Int, episode: Int, start: Int = 0) {
        startSeconds = start
        hlsOnly = false
        forceFrenchDub = false
        // Season and episode must be in the state before resolve, which reads them from there.
        _state.value = _state.value.copy(
            season = season,
            episode = episode,
            selectedSeason = season,
            selectedTab = PlayerTab.SEASON,
            showNextEpisodePrompt = false,
            // The old episode's neighbours would skip from the new one; they are looked up again.
            nextEpisode = null,
            previousEpisode = null,
        )
        // The season's episode fetch and the stream resolution run at the same time.
        selectSeason(season, loadOnly = false)
        resolve(_state.value.language)
    }

    fun playNextEpisode() {
        // Does nothing until the neighbour search has found an episode.
        val next = _state.value.nextEpisode ?: return
        playEpisode(next.season, next.episode.episodeNumber)
    }

    fun playPreviousEpisode() {
        val previous = _state.value.previousEpisode ?: return
        playEpisode(previous.season, previous.episode.episodeNumber)
    }

    fun dismissNextEpisodePrompt() {
        _state.value = _state.value.copy(showNextEpisodePrompt = false)
    }

    /**
     * Films never prompt, and a prompt already shown is not raised again.
     */
    fun onPlaybackEnded() {
        if (mediaType != MediaType.TV) return
        if (_state.value.showNextEpisodePrompt) return
        viewModelScope.launch {
            // Called directly instead of through nextLookupJob, so this coroutine waits for fresh
            // neighbours and a later refreshEpisodeNeighbors call does not cancel it.
            refreshEpisodeNeighborsNow()
            // With no next episode, for example the last episode of the last season, no prompt
            // appears.
            val next = _state.value.nextEpisode ?: return@launch
            _state.value = _state.value.copy(
                nextEpisode = next,
                showNextEpisodePrompt = true,
            )
        }
    }

    fun onCommentDraftChange(value: String) {
        _state.value = _state.value.copy(commentDraft = value)
    }

    fun postComment() {
        val comment = _state.value.commentDraft.trim()
        // Blank drafts are ignored, and postingComment blocks a second post while one is in
        // flight.
        if (comment.isBlank() || _state.value.postingComment) return
        _state.value = _state.value.copy(postingComment = true)
        viewModelScope.launch {
            // A post that fails keeps the draft, so the text is not lost.
            val posted = libraryRepository.postComment(mediaId, mediaType, comment).isSuccess
            // The list is fetched again whether or not the post succeeded.
            val comments = withContext(Dispatchers.IO) { libraryRepository.comments(mediaId) }
            _state.value = _state.value.copy(
                comments = comments,
                commentDraft = if (posted) "" else comment,
                postingComment = false,
            )
        }
    }

    fun saveProgress(positionSeconds: Int, durationSeconds: Int) {
        val isRemoteSecureStream = !_state.value.isLocal
        // Nothing is saved until details have loaded, because the title and poster come from them.
        val detailsSnapshot = _state.value.details ?: return
        // Season and episode are captured before launching, so the save records the episode
        // playing at call time even if playEpisode changes the state first.
        val seasonSnapshot = _state.value.season
        val episodeSnapshot = _state.value.episode
        // NonCancellable lets the save finish even after viewModelScope is cancelled; runCatching
        // discards any failure without reporting it.
        viewModelScope.launch(NonCancellable) {
            runCatching {
                // Keeps the last path segment with a leading slash: ".../w500/abc.jpg" becomes
                // "/abc.jpg". A null poster stays null.
                val posterPath = detailsSnapshot.posterUrl?.substringAfterLast('/')?.let { "/$it" }
                libraryRepository.saveProgress(
                    mediaId = mediaId,
                    mediaType = mediaType,
                    title = detailsSnapshot.title,
                    posterPath = posterPath,
                    progressSeconds = positionSeconds,
                    durationSeconds = durationSeconds,
                    season = if (mediaType == MediaType.TV) seasonSnapshot else null,
                    episode = if (mediaType == MediaType.TV) episodeSnapshot else null,
                    remote = isRemoteSecureStream,
                )
            }
        }
    }

    /**
     * Cancels any pending neighbour search so only the latest one writes nextEpisode and
     * previousEpisode.
     */
    private fun refreshEpisodeNeighbors() {
        if (mediaType != MediaType.TV) {
            _state.value = _state.value.copy(nextEpisode = null, previousEpisode = null)
            return
        }
        nextLookupJob?.cancel()
        nextLookupJob = viewModelScope.launch { refreshEpisodeNeighborsNow() }
    }

    private suspend fun refreshEpisodeNeighborsNow() {
        if (mediaType != MediaType.TV) {
            _state.value = _state.value.copy(nextEpisode = null, previousEpisode = null)
            return
        }
        // Makes sure the playing season's episodes are in the state before both searches run, one
        // after the other.
        ensureSeasonEpisodesLoaded(_state.value.season)
        val next = withContext(Dispatchers.IO) { NextEpisodeLookup(this@PlayerViewModel)() }
        val previous = withContext(Dispatchers.IO) { PreviousEpisodeLookup(this@PlayerViewModel)() }
        _state.value = _state.value.copy(nextEpisode = next, previousEpisode = previous)
    }

    private suspend fun ensureSeasonEpisodesLoaded(seasonNumber: Int) {
        // Skips loading when the selected season is this one and its list already contains the
        // playing episode number.
        if (_state.value.selectedSeason == seasonNumber && _state.value.episodes.any { it.episodeNumber == _state.value.episode }) return
        val episodes = withContext(Dispatchers.IO) { episodesOfSeason(seasonNumber) }
        // Also switches the selected season in the UI back to the playing one.
        _state.value = _state.value.copy(
            selectedSeason = seasonNumber,
            episodes = episodes,
            episodesLoading = false,
        )
    }

    /**
     * Reuses the stored list when it belongs to this season and is not empty; otherwise it loads
     * without writing state.
     */
    private suspend fun episodesOfSeason(seasonNumber: Int): List<EpisodeItem> {
        if (_state.value.selectedSeason == seasonNumber && _state.value.episodes.isNotEmpty()) {
            return _state.value.episodes
        }
        return loadSeasonEpisodes(seasonNumber)
    }

    /**
     * Online, takes the lowest episode number above the current one, else the first episode of the
     * next season. Offline, only current + 1 is tried, and only if downloaded. With episodes 1, 2
     * and 4 and the current one being 2, online gives 4; offline looks for 3, fails and moves to
     * the next season.
     */
    internal suspend fun findNextEpisode(): NextEpisodeInfo? {
        val details = _state.value.details ?: return null
        val currentSeason = _state.value.season
        val currentEpisode = _state.value.episode
        val isOffline = _state.value.isLocal

        if (isOffline) {
            val nextInSeason = episodesOfSeason(currentSeason).firstOrNull { it.episodeNumber == currentEpisode + 1 }
            if (nextInSeason != null && isEpisodePlayable(currentSeason, nextInSeason.episodeNumber, isOffline = true)) {
                return NextEpisodeInfo(currentSeason, nextInSeason)
            }
        } else {
            val nextInSeason = episodesOfSeason(currentSeason)
                .filter { it.episodeNumber > currentEpisode }
                .minByOrNull { it.episodeNumber }
            if (nextInSeason != null) return NextEpisodeInfo(currentSeason, nextInSeason)
        }

        // Takes the smallest season number above the current one, so gaps in numbering are
        // skipped.
        val nextSeasonSummary = details.seasons
            .filter { it.seasonNumber > currentSeason }
            .minByOrNull { it.seasonNumber }
            ?: return null
        val nextSeasonEpisodes = episodesOfSeason(nextSeasonSummary.seasonNumber)

        if (isOffline) {
            // Offline, picks the first downloaded episode in NextEpisodeComparator order; if none
            // is downloaded, the result is null.
            return nextSeasonEpisodes
                .sortedWith(NextEpisodeComparator())
                .firstOrNull { isEpisodePlayable(nextSeasonSummary.seasonNumber, it.episodeNumber, isOffline = true) }
                ?.let { NextEpisodeInfo(nextSeasonSummary.seasonNumber, it) }
        }
        return nextSeasonEpisodes
            .minByOrNull { it.episodeNumber }
            ?.let { NextEpisodeInfo(nextSeasonSummary.seasonNumber, it) }
    }

    /**
     * Online, isEpisodePlayable is always true, so the first candidate in comparator order is
     * returned. Offline, only that first candidate is checked before moving to the previous
     * season.
     */
    internal suspend fun findPreviousEpisode(): NextEpisodeInfo? {
        val details = _state.value.details ?: return null
        val currentSeason = _state.value.season
        val currentEpisode = _state.value.episode
        val isOffline = _state.value.isLocal

        // Chercher dans la saison courante (précédent)
        val prevInSeason = episodesOfSeason(currentSeason)
            .filter { it.episodeNumber < currentEpisode }
            .sortedWith(PreviousEpisodeComparator())

        for (ep in prevInSeason) {
            if (isEpisodePlayable(currentSeason, ep.episodeNumber, isOffline)) {
                return NextEpisodeInfo(currentSeason, ep)
            }
            if (isOffline) break // En offline, on ne saute pas les trous : on passe à la saison précédente
        }

        // Chercher dans la saison précédente
        val prevSeasonSummary = details.seasons
            .filter { it.seasonNumber < currentSeason }
            .maxByOrNull { it.seasonNumber }
            ?: return null

        val prevSeasonEpisodes = episodesOfSeason(prevSeasonSummary.seasonNumber)
            .sortedWith(PreviousSeasonEpisodeComparator())

        for (ep in prevSeasonEpisodes) {
            if (isEpisodePlayable(prevSeasonSummary.seasonNumber, ep.episodeNumber, isOffline)) {
                return NextEpisodeInfo(prevSeasonSummary.seasonNumber, ep)
            }
            if (isOffline) break
        }

        // Reached when no earlier candidate exists, or when the offline candidates checked are not
        // downloaded.
        return null
    }

    /**
     * Online it returns true whatever the download lookup finds; offline it returns true only when
     * a downloaded path exists.
     */
    private suspend fun isEpisodePlayable(season: Int, episodeNumber: Int, isOffline: Boolean): Boolean {
        // En ligne, l'épisode est toujours jouable.
        // Hors ligne, il faut qu'il ait été téléchargé.
        val isDownloaded = downloadRepository.getDownloadedVideoPath(mediaId, mediaType, season, episodeNumber) != null
        return isDownloaded || !isOffline
    }

}
