/*
 * Holds the app-wide shell state that screens observe: where navigation starts, sign-in status,
 * account and subscription details, the rating prompt, the app update flow and the payment link
 * request. At construction it picks the start destination and only then publishes the sign-in
 * status. After that it follows sign-in changes and reconnections to reload the account and
 * favourites. The update flow moves through checkForUpdate, startUpdateDownload,
 * recheckInstallPermission and launchUpdateInstaller, which share the installer and the downloaded
 * file. The rating prompt keeps its last-shown timestamp in the session store, so its timing lasts
 * across launches.
 */
package com.drasaren.app.presentation

import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.BuildConfig
import com.drasaren.app.core.AppConfig
import com.drasaren.app.core.AppLog
import com.drasaren.app.core.ConnectivityMonitor
import com.drasaren.app.core.update.AppUpdateInstaller
import com.drasaren.app.core.userMessage
import com.drasaren.app.data.local.SessionStore
import com.drasaren.app.data.repository.AccountRepository
import com.drasaren.app.data.repository.AppReviewRepository
import com.drasaren.app.data.repository.AppUpdateRepository
import com.drasaren.app.data.repository.AuthRepository
import com.drasaren.app.data.repository.LatestAppVersion
import com.drasaren.app.data.repository.LibraryRepository
import com.drasaren.app.domain.model.AccessState
import com.drasaren.app.domain.model.MediaItem
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Most state is a private MutableStateFlow with a read-only StateFlow view, so only this class
 * changes it.
 */
@HiltViewModel
class AppShellViewModel @Inject constructor(
    private val sessionStore: SessionStore,
    private val accountRepository: AccountRepository,
    private val authRepository: AuthRepository,
    private val libraryRepository: LibraryRepository,
    private val appReviewRepository: AppReviewRepository,
    private val appUpdateRepository: AppUpdateRepository,
    private val appUpdateInstaller: AppUpdateInstaller,
    connectivityMonitor: ConnectivityMonitor
) : ViewModel() {
    /**
     * Shared eagerly with null as the first value, so observers see null until the session store
     * emits.
     */
    val activeProfile = sessionStore.activeProfile.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * Null means sign-in has not been decided yet; init sets it only after the start destination
     * is known.
     */
    private val _signedIn = MutableStateFlow<Boolean?>(null)
    val signedIn = _signedIn.asStateFlow()
    private val _startDestination = MutableStateFlow<String?>(null)
    val startDestination = _startDestination.asStateFlow()
    private val _isAdmin = MutableStateFlow(false)
    val isAdmin = _isAdmin.asStateFlow()
    /**
     * Starts at ACTIVE and goes back to ACTIVE on sign-out; refreshAccount replaces it once the
     * account loads.
     */
    private val _accessState = MutableStateFlow(AccessState.ACTIVE)
    val accessState = _accessState.asStateFlow()
    private val _expiresAt = MutableStateFlow<String?>(null)
    val expiresAt = _expiresAt.asStateFlow()
    private val _firstName = MutableStateFlow<String?>(null)
    val firstName = _firstName.asStateFlow()
    private val _ratePrompt = MutableStateFlow(RatePromptState())
    val ratePrompt = _ratePrompt.asStateFlow()
    private val _updatePrompt = MutableStateFlow<LatestAppVersion?>(null)
    val updatePrompt = _updatePrompt.asStateFlow()
    /**
     * Moves Idle → Downloading(progress) → ReadyToInstall, NeedsPermission or Failed; cancelling
     * returns it to Idle.
     */
    private val _updateInstall = MutableStateFlow<UpdateInstallState>(UpdateInstallState.Idle)
    val updateInstall = _updateInstall.asStateFlow()
    private val _openingPaymentLink = MutableStateFlow(false)
    val openingPaymentLink = _openingPaymentLink.asStateFlow()
    /**
     * Starts as true until the monitor emits, so the shell shows online at first.
     */
    val isOnline = connectivityMonitor.isOnline()
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val favoriteKeys = libraryRepository.favoriteKeys

    /**
     * Limits rating evaluation to once per ViewModel instance, even when a check returns early.
     */
    private var ratePromptEvaluated = false
    private var updateCheckJob: Job? = null
    private var updateJob: Job? = null
    /**
     * Zero means no check has got a result yet; it is measured with elapsedRealtime, so changing
     * the wall clock does not affect the throttle.
     */
    private var lastUpdateCheckAt = 0L
    /**
     * Written by startUpdateDownload and read by launchUpdateInstaller, which checks again that
     * the file still exists.
     */
    private var downloadedApk: File? = null

    fun evaluateRatePrompt() {
        if (ratePromptEvaluated) return
        ratePromptEvaluated = true
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            val lastPrompt = sessionStore.ratePromptAt()
            // Example: the interval is 96 h and the first delay is 2 h, so the stored time is now
            // minus 94 h. An evaluation 2 h later finds 96 h gone by and goes on.
            if (lastPrompt == null) {
                // Premier lancement : antidate l'horodatage pour une première sollicitation deux heures plus tard.
                sessionStore.markRatePrompted(now - (RATE_PROMPT_INTERVAL_MS - RATE_PROMPT_FIRST_DELAY_MS))
                return@launch
            }
            if (now - lastPrompt < RATE_PROMPT_INTERVAL_MS) return@launch
            // If the review lookup fails, nothing is stored and no prompt shows; because of the
            // flag above, the next try needs a new ViewModel.
            val hasReviewed = appReviewRepository.hasReviewed().getOrNull() ?: return@launch
            if (hasReviewed) {
                // Déjà noté : repousse la prochaine sollicitation d'un cycle.
                sessionStore.markRatePrompted(now)
                return@launch
            }
            // Waits 30 s before showing. If the ViewModel is cleared first, the coroutine is
            // cancelled and the prompt never appears.
            delay(RATE_PROMPT_SHOW_DELAY_MS)
            _ratePrompt.value = RatePromptState(visible = true)
        }
    }

    fun checkForUpdate() {
        // Skips the call while a check is running, so checks never overlap.
        if (updateCheckJob?.isActive == true) return
        // Une seule vérification toutes les 15 min au plus.
        val now = SystemClock.elapsedRealtime()
        // The throttle applies only after a successful check, because lastUpdateCheckAt is set
        // only when latest() returns a value.
        if (lastUpdateCheckAt != 0L && now - lastUpdateCheckAt < MIN_UPDATE_CHECK_INTERVAL_MS) return
        updateCheckJob = viewModelScope.launch {
            val latest = appUpdateRepository.latest() ?: return@launch
            lastUpdateCheckAt = SystemClock.elapsedRealtime()
            // If the version is not newer than the installed one, this sets the prompt to null and
            // clears any earlier one.
            _updatePrompt.value = latest.takeIf { isNewerVersion(it.version, BuildConfig.VERSION_NAME) }
        }
    }

    /** Annule le téléchargement en cours et remet l'état d'installation à Idle. */
    fun cancelUpdateDownload() {
        // The cancelled job throws CancellationException, which the download code rethrows, so
        // this Idle is not replaced by Failed.
        updateJob?.cancel()
        _updateInstall.value = UpdateInstallState.Idle
    }

    fun startUpdateDownload() {
        if (updateJob?.isActive == true) return
        updateJob = viewModelScope.launch {
            // Null progress means the size is unknown until the first progress callback.
            _updateInstall.value = UpdateInstallState.Downloading(null)
            try {
                val apk = appUpdateInstaller.download { progress ->
                    _updateInstall.value = UpdateInstallState.Downloading(progress)
                }
                downloadedApk = apk
                // Without install permission the UI must send the user to the system settings,
                // then call recheckInstallPermission.
                _updateInstall.value = if (appUpdateInstaller.canInstall()) {
                    UpdateInstallState.ReadyToInstall
                } else {
                    UpdateInstallState.NeedsPermission
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLog.e("UPDATE", "Échec du téléchargement de la mise à jour", e)
                _updateInstall.value = UpdateInstallState.Failed(
                    e.message?.takeIf { it.isNotBlank() }
                        ?: "Le téléchargement a échoué. Vérifiez votre connexion."
                )
            }
        }
    }

    /** Re-teste l'autorisation d'installation (après retour des réglages système). */
    fun recheckInstallPermission() {
        // Changes only the NeedsPermission state; every other state is left as it is.
        if (_updateInstall.value == UpdateInstallState.NeedsPermission &&
            appUpdateInstaller.canInstall()
        ) {
            _updateInstall.value = UpdateInstallState.ReadyToInstall
        }
    }

    fun openInstallPermissionSettings(activityContext: Context) {
        appUpdateInstaller.openInstallPermissionSettings(activityContext)
    }

    /**
     * Lance l'écran système d'installation Android. En cas de succès, l'état de la
     * mise à jour reste inchangé ; sinon il passe à Failed.
     */
    fun launchUpdateInstaller(activityContext: Context): Boolean {
        // The file may have been removed since the download, so it counts as missing unless it
        // still exists.
        val apk = downloadedApk?.takeIf { it.exists() }
        if (apk == null) {
            _updateInstall.value = UpdateInstallState.Failed(
                "Le fichier de mise à jour a disparu. Relancez le téléchargement."
            )
            return false
        }
        return try {
            appUpdateInstaller.launchInstaller(activityContext, apk)
            true
        } catch (e: Exception) {
            AppLog.e("UPDATE", "Installateur Android indisponible", e)
            _updateInstall.value = UpdateInstallState.Failed(
                "Impossible d'ouvrir l'installateur. Utilisez le téléchargement depuis le site."
            )
            false
        }
    }

    /** Masque l'incitation à noter et repart pour un nouveau cycle. */
    fun dismissRatePrompt() {
        // Resetting to the default state hides the prompt; the stored time starts a new 96 h
        // cycle.
        _ratePrompt.value = RatePromptState()
        viewModelScope.launch { sessionStore.markRatePrompted(System.currentTimeMillis()) }
    }

    fun submitRating(rating: Int, comment: String) {
        // Ignores a second tap while a submission is in progress, and any rating outside 1–5.
        if (_ratePrompt.value.submitting || rating !in 1..5) return
        _ratePrompt.value = _ratePrompt.value.copy(submitting = true, error = null)
        viewModelScope.launch {
            appReviewRepository.submit(rating, comment)
                .onSuccess {
                    sessionStore.markRatePrompted(System.currentTimeMillis())
                    // The prompt stays visible with done = true. dismissRatePrompt hides it.
                    _ratePrompt.value = RatePromptState(visible = true, done = true)
                }
                .onFailure {
                    // On failure the prompt stays open with the button enabled again and an error
                    // message, so the user can retry.
                    _ratePrompt.value = _ratePrompt.value.copy(
                        submitting = false,
                        error = it.userMessage("Envoi impossible. Réessayez.")
                    )
                }
        }
    }

    fun requestPaymentLink(onUrl: (String) -> Unit) {
        // Blocks overlapping requests; the flag is cleared before onUrl runs, whether the request
        // succeeded or failed.
        if (_openingPaymentLink.value) return
        _openingPaymentLink.value = true
        viewModelScope.launch {
            val result = accountRepository.paymentLinkUrl()
            result.onSuccess { AppLog.d("PAIEMENT", "Lien de paiement obtenu") }
                .onFailure {
                    AppLog.e("PAIEMENT", "Lien de paiement indisponible, repli sur la page d'abonnement", it)
                }
            // Falls back to the configured subscription page whenever the account call fails.
            val url = result.getOrNull() ?: AppConfig.subscriptionUrl
            _openingPaymentLink.value = false
            onUrl(url)
        }
    }

    init {
        viewModelScope.launch {
            // Takes one snapshot of each input to decide where navigation starts.
            val signedInNow = authRepository.isSignedIn.first()
            val storedProfile = sessionStore.currentProfile()
            val online = connectivityMonitor.isOnline().first()
            // Checks run in order: not signed in → login; signed in but no stored profile →
            // profiles (even offline); signed in, has profile, offline → downloads; otherwise
            // home.
            _startDestination.value = when {
                !signedInNow -> "login"
                // Aucun profil mémorisé : passer par le sélecteur de profils.
                storedProfile == null -> "profiles"
                !online -> "downloads"
                else -> "home"
            }
            // Published after the start destination: the shells build their NavHost as soon as
            // both are known, and their signedIn effect navigates, which needs the NavHost's graph.
            _signedIn.value = signedInNow
            // Each sign-in emission sets the status again. A signed-in value reloads the account
            // and favourites; a signed-out value clears the admin flag and access state.
            authRepository.isSignedIn.collect { signedIn ->
                _signedIn.value = signedIn
                if (signedIn) {
                    refreshAccount()
                    libraryRepository.refreshFavoriteKeys()
                } else {
                    _isAdmin.value = false
                    _accessState.value = AccessState.ACTIVE
                }
            }
        }
        viewModelScope.launch {
            // Seeded with the current value, so the StateFlow's first emission does not count as a
            // reconnection; only a change from false to true while signed in starts a reload.
            var wasOnline = isOnline.value
            isOnline.collect { online ->
                if (online && !wasOnline && _signedIn.value == true) {
                    refreshAccount()
                    libraryRepository.refreshFavoriteKeys()
                }
                wasOnline = online
            }
        }
    }

    /**
     * Calls onComplete after load finishes, whether it succeeded or failed; on failure all account
     * fields keep their earlier values.
     */
    fun refreshAccount(onComplete: () -> Unit = {}) {
        viewModelScope.launch {
            accountRepository.load().onSuccess {
                _isAdmin.value = it.isAdmin
                _expiresAt.value = it.subscription?.expiresAt
                _firstName.value = it.firstName?.trim()?.takeIf { name -> name.isNotEmpty() }
                // Admins always get ACTIVE; a non-admin with no subscription gets NONE.
                _accessState.value = if (it.isAdmin) AccessState.ACTIVE else it.subscription?.accessState ?: AccessState.NONE
            }
            onComplete()
        }
    }

    fun toggleFavorite(item: MediaItem) {
        viewModelScope.launch { libraryRepository.toggleFavorite(item) }
    }

    fun signOut(onComplete: () -> Unit) {
        viewModelScope.launch {
            // Any reset of account state comes from the isSignedIn collector in init, not from
            // here.
            authRepository.signOut()
            onComplete()
        }
    }

}

// 4 jours entre deux sollicitations de note.
private const val RATE_PROMPT_INTERVAL_MS = 345_600_000L

// Première sollicitation 2 heures après le premier lancement.
private const val RATE_PROMPT_FIRST_DELAY_MS = 7_200_000L

// Délai avant l'affichage de l'incitation à noter.
private const val RATE_PROMPT_SHOW_DELAY_MS = 30_000L

// 15 minutes entre deux vérifications de mise à jour.
private const val MIN_UPDATE_CHECK_INTERVAL_MS = 900_000L

/**
 * True when [candidate] is a strictly newer version than [installed].
 * Compares numeric dot-separated components ("1.3.1" > "1.3.0"); non-digit
 * characters inside a component are dropped and missing components count as 0.
 * Equal or older versions return false.
 */
internal fun isNewerVersion(candidate: String, installed: String): Boolean {
    // Keeps only the digits of each part; an empty or too-large part counts as 0. Example:
    // "1.3.1-beta" gives [1, 3, 1].
    fun parts(s: String): List<Int> =
        s.split('.').map { part ->
            part.filter { it.isDigit() }.toIntOrNull() ?: 0
        }

    val a = parts(candidate)
    val b = parts(installed)
    // Compares numbers, not text: "1.10" vs "1.9" gives 10 > 9, so true. "1.3" vs "1.3.0" pads
    // with 0, finds no difference and returns false.
    for (i in 0 until maxOf(a.size, b.size)) {
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        if (x != y) return x > y
    }
    return false
}
