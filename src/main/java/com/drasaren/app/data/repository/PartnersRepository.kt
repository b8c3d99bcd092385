/*
 * Wraps the partnership endpoints of the remote API and turns each call, with any exception it
 * throws, into a Result. currentRequest reads the existing request, which may be null. submit
 * posts a new one and fails when the reply reports an error or carries no request.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.remote.drasaren.DrasarenApi
import com.drasaren.app.data.remote.drasaren.PartnershipBody
import com.drasaren.app.data.remote.drasaren.PartnershipRequestDto
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.Result

@Singleton
class PartnersRepository @Inject constructor(
    private val api: DrasarenApi,
) {
    suspend fun currentRequest(): Result<PartnershipRequestDto?> = runCatching {
        api.partnershipRequest().request
    }

    suspend fun submit(
        reason: String,
        estimatedReach: String,
    ): Result<PartnershipRequestDto> = runCatching {
        val response = api.submitPartnership(
            PartnershipBody(reason = reason, estimatedReach = estimatedReach)
        )
        // Only an explicit false fails here; a null flag moves on to the request check.
        if (response.success == false) {
            throw IllegalStateException(response.error ?: "Envoi impossible.")
        }
        response.request ?: throw IllegalStateException("Réponse partenaire incomplète.")
    }

    companion object {
        /**
         * Each pair holds a short reach code and the French label for it.
         */
        val REACH_OPTIONS = listOf(
            "< 100" to "Moins de 100 personnes",
            "100 - 1000" to "Entre 100 et 1 000 personnes",
            "1000 - 10000" to "Entre 1 000 et 10 000 personnes",
            "> 10000" to "Plus de 10 000 personnes",
        )
    }
}
