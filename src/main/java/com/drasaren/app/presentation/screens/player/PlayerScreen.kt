/*
 * Hosts the whole playback screen for a film or episode on phone and TV. PlayerScreen owns one
 * remembered ExoPlayer and loads it with items built by PlaybackSourceFactory whenever the view
 * model's stream URL changes. It mirrors player events into state holders that it shares with a
 * listener, and that state drives the controls, subtitles, loading ring, error panel and
 * next-episode prompt. The controls hide after four seconds of uninterrupted playback. Input
 * arrives as remote key events on TV and as taps and vertical drags on phone. The private
 * composables below only render and report clicks; every player call happens in PlayerScreen's
 * callbacks.
 */
package com.drasaren.app.presentation.screens.player

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.media.audiofx.LoudnessEnhancer
import android.view.KeyEvent as AndroidKeyEvent
import android.view.SurfaceView
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.presentation.theme.DrasarenColors
import kotlinx.coroutines.delay

/**
 * Lecteur d'un film ou d'un épisode, partagé par le téléphone et la TV ([tvMode]).
 *
 * Sur téléphone, la vidéo occupe le haut de l'écran au-dessus des onglets (détails, épisodes,
 * commentaires, titres similaires) et passe en plein écran paysage à la demande. Sur TV, elle
 * occupe tout l'écran et se pilote à la télécommande.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerScreen(
    onBack: () -> Unit,
    onSubscribe: () -> Unit,
    tvMode: Boolean = false,
    viewModel: PlayerViewModel = hiltViewModel(),
) {
    // State is collected with lifecycle awareness, and source is taken from this snapshot to key
    // the effects below.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val source = state.source
    val context = LocalContext.current
    val view = LocalView.current
    // activity is null when the context is not an Activity; the window flags, orientation and
    // system bars are then left unchanged.
    val activity = context as? Activity
    val scope = rememberCoroutineScope()

    // Remembered without keys, so one player instance serves every source and episode change for
    // as long as the screen stays composed.
    val exoPlayer = remember {
        ExoPlayer.Builder(context, PlaybackSourceFactory.mediaSourceFactory(context)).build()
    }
    // These holders are plain MutableState objects because they are passed by reference to
    // PlayerScreenListener below, so the listener and this composable work on the same values.
    val rateLimitRetries = remember { mutableIntStateOf(0) }
    val playbackError = remember { mutableStateOf<String?>(null) }
    val isBuffering = remember { mutableStateOf(false) }
    val duration = remember { mutableLongStateOf(0L) }
    val readyLogged = remember { mutableStateOf(false) }
    val tracksVersion = remember { mutableIntStateOf(0) }
    val isPlaying = remember { mutableStateOf(false) }
    val loudnessEnhancer = remember { mutableStateOf<LoudnessEnhancer?>(null) }
    // Remembered so the same lambda is captured by the listener, the disposal effect and
    // leaveEpisode, and every save uses one rule.
    val saveProgressNow: () -> Unit = remember {
        {
            // Tant que la durée est inconnue (C.TIME_UNSET, négative), rien n'est enregistré.
            if (exoPlayer.duration > 0) {
                // Milliseconds become whole seconds by integer division: a position of 3 725 900
                // ms with a duration of 5 400 000 ms saves as 3725 s of 5400 s.
                viewModel.saveProgress((exoPlayer.currentPosition / 1000).toInt(), (exoPlayer.duration / 1000).toInt())
            }
        }
    }
    val listener = remember {
        PlayerScreenListener(
            viewModel, exoPlayer, scope, rateLimitRetries, playbackError, saveProgressNow, isBuffering,
            duration, readyLogged, tracksVersion, isPlaying, loudnessEnhancer,
        )
    }
    // Keyed on Unit, so the listener is attached once while the screen is composed;
    // PlayerDisposeEffect, as the last expression, supplies the onDispose result built from the
    // same player, listener and save lambda.
    DisposableEffect(Unit) {
        exoPlayer.addListener(listener)
        PlayerDisposeEffect(exoPlayer, listener, saveProgressNow, activity, view, loudnessEnhancer, tvMode)
    }
    // Keeps the screen on while the player is shown; ClearWindowFlagsEffect gets the same window,
    // which may be null, and supplies this effect's disposal result.
    DisposableEffect(Unit) {
        val window = activity?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ClearWindowFlagsEffect(window)
    }

    // Quitter un épisode : la position est enregistrée tant que l'état désigne encore cet épisode.
    val leaveEpisode: () -> Unit = remember { { exoPlayer.pause(); saveProgressNow() } }
    // Wraps the player so that next and previous act on episodes; each action first pauses and
    // saves through leaveEpisode, so progress is stored while the state still names the current
    // episode, before the view model moves on.
    val player = remember {
        EpisodeSkipPlayer(exoPlayer).apply {
            // The actions are built once inside remember and capture only the view model.
            val next = NextEpisodeAction(viewModel)
            val previous = PreviousEpisodeAction(viewModel)
            onNext = { leaveEpisode(); next() }
            onPrevious = { leaveEpisode(); previous() }
        }
    }
    // SideEffect runs after every successful recomposition, so the skip flags follow the latest
    // state without restarting anything.
    SideEffect {
        player.canNext = state.nextEpisode != null
        player.canPrevious = state.previousEpisode != null
    }

    // Une nouvelle URL de flux est lue depuis la position de reprise ; sans source, le lecteur s'arrête.
    val selectedQualityHeight = remember { mutableIntStateOf(0) }
    // Keyed on the URL string alone, so a new source object with the same URL does not reload. The
    // source is read again from viewModel.state rather than the captured value, so the effect acts
    // on the newest state.
    LaunchedEffect(source?.streamUrl) {
        val current = viewModel.state.value.source
        // When the source becomes null, playback stops and none of the resets below run.
        if (current == null) {
            exoPlayer.stop()
            return@LaunchedEffect
        }
        // Per-source state is cleared before loading (error, ready flag, retry counter, chosen
        // quality), so nothing from the previous stream carries over to the new one.
        playbackError.value = null
        readyLogged.value = false
        rateLimitRetries.intValue = 0
        selectedQualityHeight.intValue = 0
        // Manual video and audio overrides are dropped because they refer to track groups of the
        // previous stream.
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
            .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
            .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
            .build()
        // consumeStartSeconds is called once per load and its seconds become the start position in
        // milliseconds, so 90 s starts at 90 000 ms.
        exoPlayer.setMediaItem(PlaybackSourceFactory.buildMediaItem(current), viewModel.consumeStartSeconds() * 1000L)
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    var positionMs by remember { mutableLongStateOf(0L) }
    // The position is polled every 500 ms only while playing. When playback stops, the loop reads
    // the position once more and exits, so the paused value is exact. A change of isPlaying
    // cancels the loop and starts it again.
    LaunchedEffect(isPlaying.value) {
        while (true) {
            positionMs = exoPlayer.currentPosition
            if (!isPlaying.value) break
            delay(500)
        }
    }

    // Sous-titres : tant que rien n'a été choisi, une piste française s'affiche sur l'audio original.
    var activeSubtitleKey by rememberSaveable { mutableStateOf<String?>(null) }
    // subtitleChosen records any explicit choice, including off, so the automatic pick below never
    // overrides the user; both values survive configuration changes through rememberSaveable.
    var subtitleChosen by rememberSaveable { mutableStateOf(false) }
    var cues by remember { mutableStateOf<List<SubtitleCue>>(emptyList()) }
    // Runs again when the subtitle list or the French-audio flag changes; the first French entry
    // wins, and if none is French the key stays null.
    LaunchedEffect(source?.subtitles, source?.audioConfirmedFrench) {
        if (!subtitleChosen && activeSubtitleKey == null && source != null && !source.audioConfirmedFrench) {
            activeSubtitleKey = source.subtitles.firstOrNull { it.isFrench() }?.key()
        }
    }
    // The active track is looked up by key, so if the current list no longer holds that key the
    // URL is null and no cues load.
    val activeSubtitleUrl = source?.subtitles?.firstOrNull { it.key() == activeSubtitleKey }?.url
    LaunchedEffect(activeSubtitleUrl) {
        // Old cues are cleared first so they never show over a new track while it loads; a null
        // result leaves the list empty.
        cues = emptyList()
        if (activeSubtitleUrl != null) cues = SubtitleLoader.load(activeSubtitleUrl).orEmpty()
    }

    var speed by remember { mutableFloatStateOf(1f) }
    var showSettings by remember { mutableStateOf(false) }
    // Keyed on premiumRequired, so the dismissal resets whenever that flag changes and the block
    // dialog can show again.
    var premiumDismissed by remember(state.premiumRequired) { mutableStateOf(false) }

    var controlsVisible by remember { mutableStateOf(true) }
    var interactions by remember { mutableIntStateOf(0) }
    var seeking by remember { mutableStateOf(false) }
    val showControls: () -> Unit = { controlsVisible = true; interactions++ }
    // Restarts whenever visibility, playing state, the interaction counter or seeking changes. It
    // waits 4 s before hiding only while the controls are visible, playback is running and no seek
    // is in progress. Because showControls increments interactions, a tap 3 s after the controls
    // appear restarts the wait, so hiding happens at 7 s.
    LaunchedEffect(controlsVisible, isPlaying.value, interactions, seeking) {
        if (controlsVisible && isPlaying.value && !seeking) {
            delay(4_000)
            controlsVisible = false
        }
    }

    // On TV the video always fills the screen and there is no fullscreen toggle; on phone it
    // follows fullscreen.
    var fullscreen by rememberSaveable { mutableStateOf(false) }
    val videoFull = tvMode || fullscreen
    // Also runs on first composition, so the phone starts locked to portrait; fullscreen switches
    // to sensor landscape and hides the system bars.
    LaunchedEffect(fullscreen) {
        lockOrientation(
            tvMode,
            activity,
            if (fullscreen) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
        )
        activity?.window?.let {
            val controller = WindowCompat.getInsetsController(it, view)
            if (fullscreen) controller.hide(WindowInsetsCompat.Type.systemBars()) else controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }
    // While fullscreen, back only leaves fullscreen; otherwise the back press goes to other
    // handlers.
    BackHandler(enabled = fullscreen) { fullscreen = false }

    // Reads the player's own isPlaying flag rather than the mirrored state, then restarts the hide
    // timer.
    val togglePlay = {
        if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
        showControls()
    }
    // Seeks are clamped only at zero; positionMs is set to the target at once so the slider and
    // subtitles move without waiting for the next poll. From 6 000 ms, a seek of -10 000 lands on
    // 0.
    val seekBy = { deltaMs: Long ->
        val target = (exoPlayer.currentPosition + deltaMs).coerceAtLeast(0L)
        exoPlayer.seekTo(target)
        positionMs = target
        showControls()
    }
    // Clears the local error and asks the view model to retry; the source is read after onRetry
    // returns, so the reload uses whatever source the state then holds.
    val retry: () -> Unit = {
        playbackError.value = null
        viewModel.onRetry()
        // Avec une source, le lecteur est de nouveau préparé à la même position.
        viewModel.state.value.source?.let { src ->
            exoPlayer.setMediaItem(PlaybackSourceFactory.buildMediaItem(src), exoPlayer.currentPosition)
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
        }
    }

    val audioManager = remember { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    // Volume-drag state shared by the four drag handlers and the percentage overlay: the active
    // flag, the drag value and the shown percentage.
    val volumeDragActive = remember { mutableStateOf(false) }
    val volumeDragValue = remember { mutableStateOf(0f) }
    val currentVolumePercent = remember { mutableIntStateOf(0) }

    // rootFocus is on the video box and playFocus on the play button; on TV, focus goes to the
    // play button while the controls show and to the box otherwise, so key events keep arriving.
    val rootFocus = remember { FocusRequester() }
    val playFocus = remember { FocusRequester() }
    // An error from the view model takes precedence over a playback error.
    val errorText = state.error ?: playbackError.value
    // Focus moves only on TV, and only when no error, prompt or settings dialog needs it;
    // withFrameNanos waits one frame so the target is composed and attached before requestFocus.
    LaunchedEffect(controlsVisible, errorText, state.showNextEpisodePrompt, showSettings) {
        if (tvMode && errorText == null && !state.showNextEpisodePrompt && !showSettings) {
            withFrameNanos { }
            (if (controlsVisible) playFocus else rootFocus).requestFocus()
        }
    }

    // Recomputed only when the tracks change or readiness flips, because videoSize comes from the
    // player, not from state. The width is scaled by the pixel aspect ratio, and unknown sizes
    // fall back to 16:9. For example, 1440×1080 with a ratio of 4/3 gives 1920/1080 ≈ 1.78.
    val videoRatio = remember(tracksVersion.intValue, readyLogged.value) {
        exoPlayer.videoSize.let { if (it.width > 0 && it.height > 0) it.width * it.pixelWidthHeightRatio / it.height else 16f / 9f }
    }
    // The season and episode part is added only for TV media, and a missing details title drops
    // out through listOfNotNull, leaving for example "S2 · E5" alone.
    val title = listOfNotNull(
        state.details?.title,
        if (viewModel.mediaType == MediaType.TV) "S${state.season} · E${state.episode}" else null,
    ).joinToString("  ·  ")

    Column(Modifier.fillMaxSize().background(DrasarenColors.background)) {
        // On phone the video box keeps a 16:9 slot below the status bar; on TV or in fullscreen it
        // fills the screen. The input handling is chosen by mode: key events on TV, touch gestures
        // on phone.
        Box(
            modifier = (if (videoFull) Modifier.fillMaxSize() else Modifier.statusBarsPadding().fillMaxWidth().aspectRatio(16f / 9f))
                .background(Color.Black)
                .then(
                    if (tvMode) {
                        Modifier
                            .focusRequester(rootFocus)
                            .onPreviewKeyEvent { event ->
                                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                // Only key-down events are handled, and media keys act whatever is
                                // on screen.
                                when (event.key.nativeKeyCode) {
                                    AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> { togglePlay(); true }
                                    AndroidKeyEvent.KEYCODE_MEDIA_NEXT -> { player.seekToNext(); true }
                                    AndroidKeyEvent.KEYCODE_MEDIA_PREVIOUS -> { player.seekToPrevious(); true }
                                    // The menu key opens settings only when there is a source, but
                                    // the key is consumed either way.
                                    AndroidKeyEvent.KEYCODE_MENU -> { if (source != null) showSettings = true; true }
                                    else -> if (controlsVisible || errorText != null || state.showNextEpisodePrompt) {
                                        // Les commandes sont à l'écran : le pavé directionnel déplace le focus.
                                        showControls()
                                        // Returning false lets the key reach the focused controls,
                                        // so the D-pad moves between buttons while the hide timer
                                        // still restarts.
                                        false
                                    } else {
                                        // With nothing on screen the D-pad acts directly: centre
                                        // or enter toggles playback, left and right seek by 10 s,
                                        // and up and down only reveal the controls.
                                        when (event.key.nativeKeyCode) {
                                            AndroidKeyEvent.KEYCODE_DPAD_CENTER, AndroidKeyEvent.KEYCODE_ENTER -> { togglePlay(); true }
                                            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> { seekBy(-10_000L); true }
                                            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> { seekBy(10_000L); true }
                                            AndroidKeyEvent.KEYCODE_DPAD_UP, AndroidKeyEvent.KEYCODE_DPAD_DOWN -> { showControls(); true }
                                            else -> false
                                        }
                                    }
                                }
                            }
                            .focusable()
                    } else {
                        // A tap hides the controls when they are shown; otherwise it shows them
                        // and restarts the hide timer.
                        Modifier
                            .pointerInput(Unit) { detectTapGestures(onTap = { if (controlsVisible) controlsVisible = false else showControls() }) }
                            .pointerInput(Unit) {
                                // Vertical drags change the volume; the handlers share the audio
                                // manager, the loudness enhancer and the volume holders, and
                                // onDragStart also gets this pointer scope.
                                detectVerticalDragGestures(
                                    onDragStart = VolumeDragStart(this, audioManager, volumeDragActive, loudnessEnhancer, currentVolumePercent, volumeDragValue),
                                    onDragEnd = VolumeDragEnd(volumeDragActive),
                                    onDragCancel = VolumeDragCancel(volumeDragActive),
                                    onVerticalDrag = VolumeDragUpdate(audioManager, volumeDragActive, volumeDragValue, currentVolumePercent, loudnessEnhancer),
                                )
                            }
                    },
                ),
        ) {
            // The factory creates the SurfaceView once and attaches it to the player;
            // aspectRatio(videoRatio) keeps it letterboxed inside the black box.
            AndroidView(
                factory = { SurfaceView(it).also { surface -> exoPlayer.setVideoSurfaceView(surface) } },
                modifier = Modifier.align(Alignment.Center).aspectRatio(videoRatio),
            )
            // Draws the cue active at the polled position, so while playing, subtitle timing moves
            // in 500 ms steps; after a seek it updates at once.
            cues.activeAt(positionMs)?.let { SubtitleText(text = it.text, controlsVisible = controlsVisible) }

            // The ring shows only when there is no error. It is solid while the view model loads
            // and faded while only the player buffers.
            if (errorText == null && (state.loading || isBuffering.value)) {
                InlineLoading(faded = !state.loading, modifier = Modifier.align(Alignment.Center))
            }
            // An error panel replaces the controls, so the controls can show only when there is no
            // error.
            if (errorText != null) {
                PlayerError(
                    message = errorText,
                    premiumRequired = state.premiumRequired,
                    tvMode = tvMode,
                    onBack = onBack,
                    onRetry = retry,
                    onSubscribe = onSubscribe,
                )
            } else if (controlsVisible) {
                PlayerControls(
                    title = title,
                    isPlaying = isPlaying.value,
                    positionMs = positionMs,
                    durationMs = duration.longValue,
                    hasPrevious = state.previousEpisode != null,
                    hasNext = state.nextEpisode != null,
                    fullscreen = fullscreen,
                    tvMode = tvMode,
                    canOpenSettings = source != null,
                    playFocus = playFocus,
                    onBack = onBack,
                    onSettings = { showSettings = true },
                    onPlayPause = togglePlay,
                    onSeekBy = seekBy,
                    onSeekTo = { exoPlayer.seekTo(it); positionMs = it },
                    onSeekStart = { seeking = true },
                    onSeekEnd = { seeking = false; showControls() },
                    onPrevious = { player.seekToPrevious() },
                    onNext = { player.seekToNext() },
                    onToggleFullscreen = { fullscreen = !fullscreen },
                )
            }
            // The percentage overlay shows only during an active volume drag.
            if (volumeDragActive.value) {
                Text(
                    "Volume ${currentVolumePercent.intValue} %",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 24.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Black.copy(alpha = 0.65f))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            val next = state.nextEpisode
            // The prompt needs both the flag and a next episode; playing from it first saves
            // progress on the current episode.
            if (state.showNextEpisodePrompt && next != null) {
                NextEpisodePrompt(
                    next = next,
                    tvMode = tvMode,
                    onPlay = { leaveEpisode(); viewModel.playNextEpisode() },
                    onDismiss = viewModel::dismissNextEpisodePrompt,
                    modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                )
            }
        }
        // The tabs take the remaining height only outside full-video mode, so TV and fullscreen
        // show the video alone.
        if (!videoFull) {
            PlayerTabs(
                state = state,
                viewModel = viewModel,
                onPlayEpisode = { season, episode -> leaveEpisode(); viewModel.playEpisode(season, episode) },
                modifier = Modifier.weight(1f).navigationBarsPadding(),
            )
        }
    }

    // Settings open only when there is a source, matching the guards on the menu key and the
    // settings icon.
    if (showSettings && source != null) {
        // The settings data is rebuilt only when an input changes; tracksVersion is the key that
        // follows exoPlayer.currentTracks, which Compose cannot observe.
        val data = remember(tracksVersion.intValue, source, selectedQualityHeight.intValue, activeSubtitleKey, state.subtitlesLoading, speed) {
            buildSettingsData(exoPlayer.currentTracks, source, selectedQualityHeight.intValue, activeSubtitleKey, state.subtitlesLoading, speed)
        }
        // Subtitle ids map "off" to null and "sub:X" to X, and either choice marks subtitleChosen;
        // a speed id that is not a number falls back to 1×.
        PlayerSettingsDialog(
            data = data,
            onSelectQuality = { id ->
                val height = id.toIntOrNull() ?: 0
                selectedQualityHeight.intValue = height
                val builder = exoPlayer.trackSelectionParameters.buildUpon().clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                exoPlayer.currentTracks.bestVideoTrack(height)?.let {
                    // A quality id that is not a number counts as height 0. The video override is
                    // always cleared first and replaced only when bestVideoTrack finds a track, so
                    // with no match automatic selection applies.
                    builder.setOverrideForType(TrackSelectionOverride(it.group.mediaTrackGroup, it.index))
                }
                exoPlayer.trackSelectionParameters = builder.build()
            },
            onSelectAudio = { id ->
                val resume = (exoPlayer.currentPosition / 1000).toInt()
                when (id) {
                    "dub:fr" -> viewModel.selectAudio(frenchDub = true, resumeSeconds = resume)
                    "dub:orig" -> viewModel.selectAudio(frenchDub = false, resumeSeconds = resume)
                    else -> exoPlayer.currentTracks.audioRefs().getOrNull(id.removePrefix("track:").toIntOrNull() ?: -1)?.let {
                        // "dub:fr" and "dub:orig" go to the view model with the position in whole
                        // seconds; "track:2" selects the audio ref at index 2, while a malformed
                        // or out-of-range index becomes -1 or misses, getOrNull returns null and
                        // nothing changes.
                        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
                            .setOverrideForType(TrackSelectionOverride(it.group.mediaTrackGroup, it.index))
                            .build()
                    }
                }
            },
            onSelectSubtitle = { id ->
                subtitleChosen = true
                activeSubtitleKey = if (id == "off") null else id.removePrefix("sub:")
            },
            onSelectSpeed = { id ->
                speed = id.toFloatOrNull() ?: 1f
                exoPlayer.setPlaybackSpeed(speed)
            },
            onDismiss = { showSettings = false },
        )
    }

    // Both buttons set premiumDismissed, so the dialog closes whichever way it is left until
    // premiumRequired changes.
    if (state.premiumRequired && !premiumDismissed) {
        PremiumBlockDialog(
            onSubscribe = {
                // Le dialogue se ferme d'abord, pour laisser la place à la feuille de sortie (ou au QR sur TV).
                premiumDismissed = true
                onSubscribe()
            },
            onDismiss = { premiumDismissed = true },
        )
    }
}

/** Verrouille l'orientation de l'activité ; sur TV ([tvMode]), l'orientation reste libre. */
internal fun lockOrientation(tvMode: Boolean, activity: Activity?, orientation: Int) {
    if (tvMode) return
    // When activity is null, the orientation is left unchanged.
    activity?.requestedOrientation = orientation
}

/**
 * Draws the controls overlay from plain values and callbacks. Its only own state is the slider's
 * drag value, so during a drag the shown time follows the thumb rather than the player.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PlayerControls(
    title: String,
    isPlaying: Boolean,
    positionMs: Long,
    durationMs: Long,
    hasPrevious: Boolean,
    hasNext: Boolean,
    fullscreen: Boolean,
    tvMode: Boolean,
    canOpenSettings: Boolean,
    playFocus: FocusRequester,
    onBack: () -> Unit,
    onSettings: () -> Unit,
    onPlayPause: () -> Unit,
    onSeekBy: (Long) -> Unit,
    onSeekTo: (Long) -> Unit,
    onSeekStart: () -> Unit,
    onSeekEnd: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onToggleFullscreen: () -> Unit,
) {
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f))) {
        Row(
            modifier = Modifier.fillMaxWidth().align(Alignment.TopStart).padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, content = ComposableSingletonsPlayerScreen.backIcon)
            Text(
                title,
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The settings icon appears only when there is a source.
            if (canOpenSettings) IconButton(onClick = onSettings, content = ComposableSingletonsPlayerScreen.settingsIcon)
        }
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.spacedBy(if (tvMode) 28.dp else 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The previous and next icons appear only when those episodes exist, so the row
            // changes width between episodes.
            if (hasPrevious) ControlIcon(Icons.Filled.SkipPrevious, "Épisode précédent", onPrevious)
            ControlIcon(Icons.Filled.Replay10, "Reculer de 10 secondes") { onSeekBy(-10_000L) }
            // The play button carries playFocus, so on TV focus lands here whenever the controls
            // appear.
            IconButton(
                onClick = onPlayPause,
                modifier = Modifier.size(64.dp).focusRequester(playFocus),
            ) {
                Icon(
                    if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (isPlaying) "Pause" else "Lecture",
                    modifier = Modifier.size(48.dp),
                    tint = Color.White,
                )
            }
            ControlIcon(Icons.Filled.Forward10, "Avancer de 10 secondes") { onSeekBy(10_000L) }
            if (hasNext) ControlIcon(Icons.Filled.SkipNext, "Épisode suivant", onNext)
        }
        Column(Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(horizontal = 16.dp, vertical = 8.dp)) {
            // dragValue is non-null only during a drag, so the slider and time label follow the
            // finger while the playback position keeps updating.
            val dragValue = remember { mutableStateOf<Float?>(null) }
            val thumb = remember { PlayerControlsThumb(12.dp) }
            val sliderValue = positionMs.toFloat()
            // The upper bound is at least 1, so the range is never empty while the duration is
            // still 0 (0..1); the value is clamped into it.
            val max = durationMs.coerceAtLeast(1L).toFloat()
            // onValueChange is remembered per onSeekStart, so the same handler stays across
            // recompositions; onValueChangeFinished is built again on each composition with the
            // latest sliderValue.
            Slider(
                value = (dragValue.value ?: sliderValue).coerceIn(0f, max),
                onValueChange = remember(onSeekStart) { PlayerControlsSeekDrag(onSeekStart, dragValue) },
                onValueChangeFinished = PlayerControlsSeekEnd(sliderValue, onSeekTo, onSeekEnd, dragValue),
                modifier = Modifier.fillMaxWidth().height(24.dp),
                valueRange = 0f..max,
                colors = SliderDefaults.colors(
                    thumbColor = DrasarenColors.brandRed,
                    activeTrackColor = DrasarenColors.brandRed,
                    inactiveTrackColor = Color.White.copy(alpha = 0.3f),
                ),
                thumb = { thumb(it) },
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // While dragging to 90 000 ms the label reads 01:30 before any seek is made.
                Text(
                    "${formatTime((dragValue.value ?: sliderValue).toLong())} / ${formatTime(durationMs)}",
                    color = Color.White,
                    fontSize = 12.sp,
                )
                Spacer(Modifier.weight(1f))
                // The fullscreen toggle is shown on phone only.
                if (!tvMode) {
                    ControlIcon(
                        if (fullscreen) Icons.Filled.FullscreenExit else Icons.Filled.Fullscreen,
                        if (fullscreen) "Quitter le plein écran" else "Plein écran",
                        onToggleFullscreen,
                    )
                }
            }
        }
    }
}

/**
 * White 30 dp icon button shared by the skip and seek controls.
 */
@Composable
private fun ControlIcon(icon: androidx.compose.ui.graphics.vector.ImageVector, label: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(icon, contentDescription = label, modifier = Modifier.size(30.dp), tint = Color.White)
    }
}

/**
 * Error panel over the video. Its main button subscribes when premium is required and retries
 * otherwise; on TV the button takes focus one frame after each new message.
 */
@Composable
private fun PlayerError(
    message: String,
    premiumRequired: Boolean,
    tvMode: Boolean,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onSubscribe: () -> Unit,
) {
    val focus = remember { FocusRequester() }
    LaunchedEffect(message) {
        if (tvMode) {
            withFrameNanos { }
            focus.requestFocus()
        }
    }
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.75f))) {
        IconButton(
            onClick = onBack,
            modifier = Modifier.align(Alignment.TopStart).padding(8.dp),
            content = ComposableSingletonsPlayerScreen.backIcon,
        )
        Column(
            modifier = Modifier.align(Alignment.Center).widthIn(max = 420.dp).padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(message, color = Color.White, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 20.sp)
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = if (premiumRequired) onSubscribe else onRetry,
                modifier = Modifier.focusRequester(focus),
                colors = ButtonDefaults.buttonColors(containerColor = DrasarenColors.brandRed),
                shape = RoundedCornerShape(8.dp),
                content = if (premiumRequired) ComposableSingletonsPlayerScreen.subscriptionsLabel else ComposableSingletonsPlayerScreen.retryLabel,
            )
        }
    }
}

/**
 * Card that offers the next episode; on TV its play button takes focus one frame after the offered
 * episode changes.
 */
@Composable
private fun NextEpisodePrompt(
    next: NextEpisodeInfo,
    tvMode: Boolean,
    onPlay: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val focus = remember { FocusRequester() }
    LaunchedEffect(next) {
        if (tvMode) {
            withFrameNanos { }
            focus.requestFocus()
        }
    }
    Column(
        modifier = modifier
            .width(260.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(DrasarenColors.surface.copy(alpha = 0.95f))
            .padding(16.dp),
    ) {
        Text("Épisode suivant", color = DrasarenColors.textMuted, fontSize = 12.sp)
        Spacer(Modifier.height(4.dp))
        Text(
            "S${next.season} · E${next.episode.episodeNumber}  ${next.episode.name}",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = onPlay,
                modifier = Modifier.focusRequester(focus),
                colors = ButtonDefaults.buttonColors(containerColor = DrasarenColors.brandRed, contentColor = Color.White),
                shape = RoundedCornerShape(8.dp),
            ) { Text("Lire", fontWeight = FontWeight.SemiBold) }
            TextButton(onClick = onDismiss) { Text("Annuler", color = DrasarenColors.textMuted) }
        }
    }
}

/** Anneau de chargement : arc plein au chargement du flux, arc estompé pendant la mise en mémoire tampon. */
@Composable
private fun InlineLoading(faded: Boolean, modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "playerLoading")
    // One full turn takes 900 ms with linear easing, so the ring turns at a constant speed.
    val angle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing)),
        label = "playerLoadingAngle",
    )
    // Only the draw lambda differs between the two states; the size and rotation are the same.
    Canvas(modifier.size(48.dp).rotate(angle), onDraw = if (faded) InlineLoadingFadedArc else InlineLoadingFullArc)
}

/**
 * Negative input shows as zero, and hours appear only from one hour up: 3 725 000 ms is 3725 s, so
 * 1 h 2 min 5 s, shown as 1:02:05, while 65 000 ms shows as 01:05.
 */
private fun formatTime(ms: Long): String {
    val total = ms.coerceAtLeast(0L) / 1000
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
}
