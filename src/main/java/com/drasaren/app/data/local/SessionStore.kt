package com.drasaren.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.drasaren.app.domain.model.Profile
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

private val Context.sessionDataStore by preferencesDataStore(name = "drasaren_session")

/**
 * Persists the Clerk session, the selected profile, and the onboarding (terms) state.
 *
 * The `clerk_client_token` is also kept in a cached field so it can be read synchronously
 * without a blocking DataStore read.
 */
@Singleton
class SessionStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val dataStore = context.sessionDataStore
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Cached for synchronous reads. Null until the first DataStore emission. */
    @Volatile
    var cachedClientToken: String? = null
        private set

    init {
        scope.launch {
            // Reads a single snapshot. Later changes reach the cache only through
            // saveClientTokenBlocking and clear, not through a collector.
            cachedClientToken = dataStore.data.first()[KEY_CLIENT_TOKEN]
        }
    }

    /**
     * Emits null when no profile id is stored. A missing name or image becomes an empty string.
     */
    val activeProfile: Flow<Profile?> = dataStore.data.map { prefs ->
        val id = prefs[KEY_PROFILE_ID] ?: return@map null
        Profile(
            id,
            prefs[KEY_PROFILE_NAME].orEmpty(),
            prefs[KEY_PROFILE_IMAGE].orEmpty(),
            false,
        )
    }

    /**
     * Depends only on the session id, not on the client token.
     */
    val isSignedIn: Flow<Boolean> = dataStore.data.map { it[KEY_SESSION_ID] != null }

    /**
     * Reads false until acceptTerms has run.
     */
    val termsAccepted: Flow<Boolean> = dataStore.data.map { it[KEY_TERMS_ACCEPTED] ?: false }

    suspend fun sessionId(): String? = dataStore.data.first()[KEY_SESSION_ID]

    suspend fun activeProfileId(): String? = dataStore.data.first()[KEY_PROFILE_ID]

    suspend fun currentProfile(): Profile? = activeProfile.first()

    /** Synchronous read of the cached client token. */
    fun blockingClientToken(): String? = cachedClientToken

    /**
     * Persists a fresh client token.
     *
     * The cached read-side field is updated first so any concurrent reader can see the new
     * token immediately, even before the on-disk write lands. The DataStore edit is
     * `runBlocking`'d on the caller's thread.
     */
    @Throws(InterruptedException::class)
    fun saveClientTokenBlocking(token: String) {
        // Skips the disk write when the token is unchanged. Until the init read lands the cache is
        // null, so the first save always writes.
        if (token == cachedClientToken) return
        cachedClientToken = token
        // Blocks the calling thread until the write has committed to disk.
        runBlocking {
            dataStore.edit { it[KEY_CLIENT_TOKEN] = token }
        }
    }

    suspend fun saveSessionId(sessionId: String) {
        dataStore.edit { it[KEY_SESSION_ID] = sessionId }
    }

    suspend fun acceptTerms() {
        dataStore.edit { it[KEY_TERMS_ACCEPTED] = true }
    }

    suspend fun setActiveProfile(profile: Profile) {
        // All three keys are written in one edit, so activeProfile never emits a mix of old and
        // new profile fields.
        dataStore.edit {
            it[KEY_PROFILE_ID] = profile.id
            it[KEY_PROFILE_NAME] = profile.name
            it[KEY_PROFILE_IMAGE] = profile.imageUrl
        }
    }

    suspend fun clearActiveProfile() {
        dataStore.edit {
            it.remove(KEY_PROFILE_ID)
            it.remove(KEY_PROFILE_NAME)
            it.remove(KEY_PROFILE_IMAGE)
        }
    }

    /** Epoch millis of the last rate-prompt show, or null if never shown. */
    suspend fun ratePromptAt(): Long? = dataStore.data.first()[KEY_RATE_PROMPT_AT]

    suspend fun markRatePrompted(nowMs: Long) {
        dataStore.edit { it[KEY_RATE_PROMPT_AT] = nowMs }
    }

    /** Latest version the user skipped on the update prompt, or null. */
    suspend fun dismissedUpdateVersion(): String? = dataStore.data.first()[KEY_DISMISSED_UPDATE]

    suspend fun markUpdateDismissed(version: String) {
        dataStore.edit { it[KEY_DISMISSED_UPDATE] = version }
    }

    suspend fun clear() {
        // Cleared before the edit so synchronous readers stop seeing the token while the disk
        // clear is still pending.
        cachedClientToken = null
        // Preserve the rate-prompt timestamp across sign-out.
        dataStore.edit {
            // Everything else, including terms acceptance, is wiped, so the terms must be accepted
            // again after sign-out.
            val ratePromptedAt = it[KEY_RATE_PROMPT_AT]
            it.clear()
            if (ratePromptedAt != null) it[KEY_RATE_PROMPT_AT] = ratePromptedAt
        }
    }

    private companion object {
        val KEY_CLIENT_TOKEN = stringPreferencesKey("clerk_client_token")
        val KEY_SESSION_ID = stringPreferencesKey("clerk_session_id")
        val KEY_PROFILE_ID = stringPreferencesKey("active_profile_id")
        val KEY_PROFILE_NAME = stringPreferencesKey("active_profile_name")
        val KEY_PROFILE_IMAGE = stringPreferencesKey("active_profile_image")
        val KEY_TERMS_ACCEPTED = booleanPreferencesKey("terms_accepted")
        val KEY_RATE_PROMPT_AT = longPreferencesKey("rate_prompt_at")
        val KEY_DISMISSED_UPDATE = stringPreferencesKey("dismissed_update_version")
    }
}
