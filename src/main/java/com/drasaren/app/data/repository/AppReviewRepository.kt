/*
 * Checks and submits the user's app review through the api, with errors returned as Results.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.remote.drasaren.DrasarenApi
import com.drasaren.app.data.remote.drasaren.AppReviewBody
import javax.inject.Inject
import javax.inject.Singleton

/** Avis de l'app. */
@Singleton
class AppReviewRepository @Inject constructor(private val api: DrasarenApi) {

    /**
     * A null or false reviewed field both count as not reviewed.
     */
    suspend fun hasReviewed(): Result<Boolean> =
        runCatching { api.myAppReview().reviewed == true }

    suspend fun submit(rating: Int, comment: String): Result<Unit> = runCatching {
        // The comment is trimmed before sending, and the api's response is dropped.
        api.submitAppReview(AppReviewBody(rating = rating, comment = comment.trim()))
        Unit
    }
}
