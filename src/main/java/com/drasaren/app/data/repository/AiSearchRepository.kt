package com.drasaren.app.data.repository

import com.drasaren.app.data.mapper.toMediaItemOrNull
import com.drasaren.app.data.remote.drasaren.DrasarenApi
import com.drasaren.app.data.remote.drasaren.AiSearchBody
import com.drasaren.app.domain.model.AiSearchResult
import javax.inject.Inject
import javax.inject.Singleton

/** Recherche par IA — réponse en prose + résultats mappés en domaine. */
@Singleton
class AiSearchRepository @Inject constructor(
    private val api: DrasarenApi,
    private val catalog: CatalogRepository,
) {
    /**
     * Failures from the fallback search also become a failed Result, not a thrown exception.
     */
    suspend fun ask(prompt: String): Result<AiSearchResult> =
        runCatching {
            val dto = api.aiSearch(AiSearchBody(prompt))
            // poweredByAi is true only when the server reports "gemini"; items that fail to map are
            // dropped.
            AiSearchResult(
                answer = dto.answer.orEmpty(),
                poweredByAi = dto.poweredBy == "gemini",
                results = dto.results.orEmpty().mapNotNull { it.toMediaItemOrNull() },
            )
        }.recoverCatching {
            // Repli : en cas d'échec de l'IA, recherche dans le catalogue ; sans résultat,
            // l'erreur d'origine est renvoyée.
            val hits = catalog.search(prompt, null)
            if (hits.isEmpty()) throw it
            // The fallback always reports poweredByAi false, with a generated answer naming the
            // prompt.
            AiSearchResult(answer = "Résultats pour « $prompt ».", poweredByAi = false, results = hits)
        }

    companion object {
        /** Pistes de départ proposées à l'utilisateur. */
        val QUICK_IDEAS = listOf(
            "Un survival intense avec des infectés",
            "Une comédie légère pour ce soir",
            "Un thriller psychologique récent",
            "Une série coréenne romantique",
            "Un film inspiré de faits réels",
            "De l'animation pour toute la famille",
        )
    }
}
