package com.drasaren.app.data.repository

import com.drasaren.app.data.local.SessionStore
import com.drasaren.app.data.remote.drasaren.DrasarenApi
import com.drasaren.app.data.remote.drasaren.CreateProfileBody
import com.drasaren.app.data.remote.drasaren.PinBody
import com.drasaren.app.data.remote.drasaren.ProfileDto
import com.drasaren.app.data.remote.drasaren.UpdateProfileBody
import com.drasaren.app.domain.model.Profile
import kotlinx.coroutines.flow.Flow
import retrofit2.HttpException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs

/**
 * Profile management. Profiles live on the backend; the selected profile is
 * this device's choice, persisted locally.
 */
@Singleton
class ProfileRepository @Inject constructor(
    private val api: DrasarenApi,
    private val sessionStore: SessionStore,
) {
    /** The active profile for this device, or null before one is chosen. */
    val activeProfile: Flow<Profile?> = sessionStore.activeProfile

    /** All profiles on the account. */
    suspend fun list(): Result<List<Profile>> = runCatching {
        api.profiles().mapNotNull { it.toProfile() }
    }

    /** Creates a profile. A PIN is only sent when it has exactly [PIN_LENGTH] characters. */
    suspend fun create(name: String, imageUrl: String, pin: String?): Result<Profile> = runCatching {
        // A PIN of any other length is sent as null.
        val body = CreateProfileBody(name, imageUrl, pin?.takeIf { it.length == PIN_LENGTH })
        api.createProfile(body).toProfile() ?: error("Profil créé mais illisible.")
    }

    /** Renames a profile, optionally changing its avatar. A null [pin] leaves the PIN unchanged. */
    suspend fun rename(id: String, name: String, imageUrl: String, pin: String? = null): Result<Unit> = runCatching {
        val response = api.updateProfile(
            id,
            UpdateProfileBody(name = name, imageUrl = imageUrl, pin = pin),
        )
        if (!response.isSuccessful) throw HttpException(response)
    }

    /** Deletes a profile on the account. Clears this device's selection if needed. */
    suspend fun delete(id: String): Result<Unit> = runCatching {
        val response = api.deleteProfile(id)
        if (!response.isSuccessful) throw HttpException(response)
        // Runs only after the delete call succeeds; if it fails, the selection stays.
        if (sessionStore.activeProfileId() == id) sessionStore.clearActiveProfile()
    }

    /** Verifies a profile PIN against the account. */
    suspend fun verifyPin(id: String, pin: String): Result<Boolean> = runCatching {
        // A missing success value counts as a failed check.
        api.verifyPin(id, PinBody(pin)).success == true
    }

    /** Makes [profile] active on this device. */
    suspend fun select(profile: Profile) {
        sessionStore.setActiveProfile(profile)
    }

    /** Returns the active profile id from the session store. */
    suspend fun requireActiveProfileId(): String = sessionStore.activeProfileId() ?: error("Aucun profil actif.")

    private fun ProfileDto.toProfile(): Profile? =
        // Profiles without an id are dropped.
        id?.let { Profile(it, name.orEmpty(), imageUrl.orEmpty(), hasPin == true) }

    companion object {
        const val MAX_PROFILES = 5
        const val PIN_LENGTH = 4
        private const val VARIANT_COUNT = 5

        private val AVATAR_COLORS = listOf(
            "a31212", "c92a2a", "7a1f1f", "1f6f5c", "1f4e79", "2f6fa8",
            "6b3fa0", "9c27b0", "d97706", "0f766e", "4b5563", "f2ede1",
        )

        /** Deterministic, non-negative hash of [value] (31-multiplier string hash). */
        private fun stableHash(value: String): Int {
            var hash = 0
            // (hash shl 5) - hash is hash * 31 and overflow wraps; for "ab" this gives 97, then 97
            // * 31 + 98 = 3105.
            for (c in value) hash = (hash shl 5) - hash + c.code
            // Wrapping Int arithmetic can end on Int.MIN_VALUE, whose abs is still negative, so
            // that case maps to 0 and the result is never negative.
            return if (hash != Int.MIN_VALUE) abs(hash) else 0
        }

        /** Avatar choices for [name], each with a seed and a background colour picked from the palette. */
        fun avatarVariants(name: String): List<AvatarVariant> {
            // A blank name still yields a non-empty seed.
            val seed = name.trim().ifEmpty { "New" }
            // start is 0 to 11, and the five variants take consecutive palette colours with
            // wraparound, so start 10 gives colours 10, 11, 0, 1, 2, all distinct.
            val start = stableHash(seed) % AVATAR_COLORS.size
            return List(VARIANT_COUNT) { i ->
                AvatarVariant("$seed-$i", AVATAR_COLORS[(start + i) % AVATAR_COLORS.size])
            }
        }
    }
}
