package com.drasaren.app.core

import com.drasaren.app.data.repository.AuthException
import com.drasaren.app.data.repository.PremiumRequiredException
import com.drasaren.app.data.repository.TitleUnavailableException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * A French message to show the user for this error: network and HTTP failures get their own text,
 * the app's own errors (sign-in, premium, unavailable title, failed checks) keep their French text,
 * anything else gets [fallback].
 */
fun Throwable.userMessage(fallback: String): String = when (this) {
    is AuthException -> message
    is PremiumRequiredException, is TitleUnavailableException, is IllegalStateException ->
        message?.takeIf { it.isNotBlank() } ?: fallback
    is SocketTimeoutException -> "Le serveur ne répond pas. Réessayez dans un instant."
    is UnknownHostException -> "Pas de connexion Internet. Vérifiez votre réseau."
    is IOException -> "Connexion impossible. Vérifiez votre réseau puis réessayez."
    is HttpException -> when (code()) {
        401 -> "Votre session a expiré. Reconnectez-vous."
        403 -> "Accès refusé."
        404 -> "Contenu introuvable."
        429 -> "Trop de tentatives. Patientez un instant puis réessayez."
        in 500..599 -> "Le service est momentanément indisponible. Réessayez plus tard."
        else -> fallback
    }
    else -> fallback
}
