package com.drasaren.app.data.repository

import com.drasaren.app.data.local.SessionStore
import com.drasaren.app.data.remote.clerk.ClerkApi
import com.drasaren.app.data.remote.clerk.ClerkEnvelope
import com.drasaren.app.data.remote.clerk.ClerkSessionTokenProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import retrofit2.Response

/**
 * Email-code authentication backed by Clerk.
 *
 * The verify endpoint returns both the sign-in (in `response`) and the updated
 * client, so the session id can be read from [ClerkEnvelope.client] when the
 * sign-in itself does not carry it.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val clerkApi: ClerkApi,
    private val sessionStore: SessionStore,
    private val tokenProvider: ClerkSessionTokenProvider,
) {

    /** The signed-in state, observed reactively. */
    val isSignedIn: Flow<Boolean> = sessionStore.isSignedIn

    /** Whether the terms were accepted, persisted. */
    val termsAccepted: Flow<Boolean> = sessionStore.termsAccepted

    private var pendingAttempt: SignInAttempt? = null

    /**
     * Step 1 — create a Clerk sign-in for the email, pick the email_code first
     * factor and ask Clerk to email the code.
     */
    suspend fun requestCode(email: String): Result<SignInAttempt> = runCatching {
        val created = unwrap(clerkApi.createSignIn(email.trim()))
        val signInId = created.id
            ?: error("Réponse inattendue du service de connexion.")

        val factor = created.supportedFirstFactors
            ?.firstOrNull { it.strategy == EMAIL_CODE && it.emailAddressId != null }
            ?: throw AuthException("La connexion par code e-mail n'est pas disponible pour ce compte.")

        unwrap(
            clerkApi.prepareFirstFactor(
                signInId,
                EMAIL_CODE,
                factor.emailAddressId!!,
            ),
        )

        // The pending attempt is recorded only after the code was sent.
        SignInAttempt(
            signInId = signInId,
            emailAddressId = factor.emailAddressId,
            email = email.trim(),
        ).also { pendingAttempt = it }
    }

    /** Re-send a code for the in-flight attempt. */
    suspend fun resendCode(attempt: SignInAttempt): Result<Unit> = runCatching {
        unwrap(
            clerkApi.prepareFirstFactor(
                attempt.signInId,
                EMAIL_CODE,
                attempt.emailAddressId,
            ),
        )
    }

    /**
     * Step 2 — verify the code. On success the Clerk sign-in is `complete`
     * and the created session id is persisted.
     */
    suspend fun verifyCode(attempt: SignInAttempt, code: String): Result<Unit> = runCatching {
        // Call the API directly so we can read the session id the verify
        // response carries in its updated client when createdSessionId is null.
        val resp = clerkApi.attemptFirstFactor(
            attempt.signInId,
            EMAIL_CODE,
            code,
        )
        // Keep the whole envelope, because unwrap returns only its `response` and drops the
        // `client` that the session-id fallbacks below read.
        val env = resp.body()
        val signIn = unwrap(resp) // throws a localized AuthException on failure
        // A successful HTTP reply is not enough; any status other than "complete" fails the
        // verification.
        if (signIn.status != "complete") {
            throw AuthException("Vérification incomplète. Vérifiez le code puis réessayez.")
        }

        // Sources are tried in order: the sign-in's createdSessionId, then the client's
        // lastActiveSessionId, then the first session with status "active". If none yields an id,
        // this throws before anything is persisted.
        val sessionId = signIn.createdSessionId
            ?: env?.client?.lastActiveSessionId
            ?: env?.client?.sessions?.firstOrNull { it.status == "active" }?.id
            ?: throw AuthException("Session introuvable après la vérification.")

        tokenProvider.invalidate()
        sessionStore.saveSessionId(sessionId)
        sessionStore.acceptTerms()
        pendingAttempt = null
    }

    fun getPendingAttempt(): SignInAttempt? = pendingAttempt

    /** Sign out: revoke the Clerk session server-side, then purge local state. */
    suspend fun signOut() {
        // Revocation is best effort, so a failed call never stops the local state from being
        // cleared.
        sessionStore.sessionId()?.let { sid ->
            runCatching { clerkApi.revokeSession(sid) } // best effort
        }
        tokenProvider.invalidate()
        pendingAttempt = null
        sessionStore.clear()
    }

    /** Unwrap a Clerk envelope: return `response` or throw an [AuthException]. */
    private fun <T> unwrap(resp: Response<ClerkEnvelope<T>>): T {
        // A 2xx reply with no body or no `response` still counts as a failure.
        if (resp.isSuccessful) {
            return resp.body()?.response ?: throw AuthException("Réponse vide du service de connexion.")
        }
        val raw = resp.errorBody()?.string()
        // Unparseable or empty error bodies yield a null error, which leads to the generic
        // message.
        val err = raw?.let {
            runCatching {
                gson.fromJson<ClerkEnvelope<Unit>>(
                    it,
                    object : TypeToken<ClerkEnvelope<Unit>>() {}.type,
                )
            }.getOrNull()
        }?.errors?.firstOrNull()
        throw AuthException(messageFor(err?.code, err?.longMessage ?: err?.message, resp.code()))
    }

    /**
     * Known Clerk error codes win. Otherwise HTTP 429 takes precedence over the server's own text,
     * and a blank or missing text falls back to a generic message.
     */
    private fun messageFor(code: String?, fallback: String?, http: Int): String = when (code) {
        "form_identifier_not_found" ->
            "Aucun compte Drasaren n'est associé à cette adresse. Créez votre compte sur videoclub.example."
        "form_code_incorrect", "verification_failed" ->
            "Code incorrect. Vérifiez votre messagerie puis réessayez."
        "verification_expired" -> "Ce code a expiré. Demandez-en un nouveau."
        "session_exists" -> "Une session est déjà ouverte sur cet appareil."
        else -> when {
            http == 429 -> "Trop de tentatives. Patientez quelques instants avant de réessayer."
            !fallback.isNullOrBlank() -> fallback
            else -> "Connexion impossible pour le moment. Réessayez dans un instant."
        }
    }

    private val gson = Gson()

    private companion object {
        const val EMAIL_CODE = "email_code"
    }
}
