/*
 * Retrofit declaration of the backend endpoints, all as suspend functions grouped by feature.
 * Calls typed with a DTO return the parsed body and throw HttpException on a non-2xx status. Calls
 * typed Response<Unit> ignore the body and do not throw on HTTP errors, so callers must check
 * isSuccessful or code themselves. Paths are relative, so the Retrofit base URL must end with a
 * slash.
 */
package com.drasaren.app.data.remote.drasaren

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Methods with default-null parameters, such as format, leave those query parameters out of the
 * URL when null.
 */
interface DrasarenApi {
    // ── Profiles ──────────────────────────────────────────────────────────
    @GET("api/profiles") suspend fun profiles(): List<ProfileDto>

    /**
     * Returns the created profile as parsed from the reply, so the caller gets server-assigned
     * fields such as the id.
     */
    @POST("api/profiles") suspend fun createProfile(@Body body: CreateProfileBody): ProfileDto
    /**
     * Partial update by id; only the status is exposed, so a rejected update shows up as an
     * unsuccessful Response rather than an exception.
     */
    @PATCH("api/profiles/{id}")
    suspend fun updateProfile(
        @Path("id") id: String,
        @Body body: UpdateProfileBody,
    ): Response<Unit>

    /**
     * As with updateProfile, an unknown id or a refusal comes back as a status code, not an
     * exception.
     */
    @DELETE("api/profiles/{id}")
    suspend fun deleteProfile(@Path("id") id: String): Response<Unit>

    /**
     * The PIN goes in the body, not the URL; a non-2xx reply throws instead of yielding a
     * PinResultDto.
     */
    @POST("api/profiles/{id}/verify-pin")
    suspend fun verifyPin(
        @Path("id") id: String,
        @Body body: PinBody,
    ): PinResultDto

    // ── Favorites ─────────────────────────────────────────────────────────
    @GET("api/favorites") suspend fun favorites(
        @Query("profileId") profileId: String,
    ): List<FavoriteDto>

    /**
     * Adding and removing share FavoriteBody, so the favorite is identified by body contents
     * rather than a path id.
     */
    @POST("api/favorites") suspend fun addFavorite(@Body body: FavoriteBody): Response<Unit>

    @HTTP(method = "DELETE", path = "api/favorites", hasBody = true)
    suspend fun removeFavorite(@Body body: FavoriteBody): Response<Unit>

    // ── History ───────────────────────────────────────────────────────────
    @GET("api/history") suspend fun history(
        @Query("profileId") profileId: String,
    ): List<HistoryDto>

    /**
     * Only the status is returned; the caller has to check it to know whether progress was stored.
     */
    @POST("api/history") suspend fun saveHistory(@Body body: HistoryBody): Response<Unit>

    // ── Comments ──────────────────────────────────────────────────────────
    @GET("api/comments") suspend fun comments(
        @Query("mediaId") mediaId: String,
    ): List<CommentDto>

    /**
     * The reply body is not read, so the caller must refetch comments to see the new one.
     */
    @POST("api/comments") suspend fun postComment(@Body body: CommentBody): Response<Unit>

    // ── Streams ───────────────────────────────────────────────────────────
    @GET("api/vf")
    suspend fun resolveStream(
        @Query("tmdbId") tmdbId: String,
        @Query("type") type: String,
        @Query("season") season: Int,
        @Query("episode") episode: Int,
        @Query("lang") lang: String,
        @Query("format") format: String? = null,
        @Query("forceFrenchDub") forceFrenchDub: String? = null,
    ): VfDto

    // ── AI search ─────────────────────────────────────────────────────────
    @POST("api/ai/search") suspend fun aiSearch(@Body body: AiSearchBody): AiSearchDto

    // ── Hidden catalogue ──────────────────────────────────────────────────
    @GET("api/catalogue-override") suspend fun hiddenCatalogue(): HiddenCatalogueDto

    // ── Client logs ───────────────────────────────────────────────────────
    @POST("api/log") suspend fun log(@Body body: LogBody): Response<Unit>

    // ── App reviews ───────────────────────────────────────────────────────
    @GET("api/app/reviews/mine") suspend fun myAppReview(): AppReviewStatusDto
    /**
     * Returns the same status DTO as myAppReview, so the caller can update its state without a
     * second request.
     */
    @POST("api/app/reviews") suspend fun submitAppReview(@Body body: AppReviewBody): AppReviewStatusDto

    // ── App version and account ───────────────────────────────────────────
    @GET("api/app/version")
    suspend fun latestAppVersion(@Query("platform") platform: String?): AppVersionDto

    /**
     * No id is passed in the path or query.
     */
    @GET("api/me") suspend fun me(): MeDto
    /**
     * POST with no body; the link comes back in the parsed DTO.
     */
    @POST("api/payment-link") suspend fun paymentLink(): PaymentLinkDto

    // ── Partners ──────────────────────────────────────────────────────────
    @GET("api/partners") suspend fun partnershipRequest(): PartnershipResponseDto
    /**
     * Shares the api/partners path and response type with partnershipRequest; GET reads the
     * current request, POST submits a new one.
     */
    @POST("api/partners") suspend fun submitPartnership(
        @Body body: PartnershipBody,
    ): PartnershipResponseDto
}
