package com.drasaren.app.data.remote.clerk

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Clerk Frontend-API calls used for sign-in, session tokens and sign-out.
 *
 * The sign-in endpoints take `application/x-www-form-urlencoded` bodies, so the
 * call sites use [FormUrlEncoded] + [Field].
 */
interface ClerkApi {

    /** Step 1 of sign-in — create a sign-in attempt for an [identifier]. */
    @FormUrlEncoded
    @POST("v1/client/sign_ins")
    suspend fun createSignIn(
        @Field("identifier") identifier: String,
    ): Response<ClerkEnvelope<ClerkSignIn>>

    /**
     * Step 2 of sign-in — prepare the first factor with the given [strategy] for
     * [emailAddressId]; the code is submitted later in [attemptFirstFactor].
     */
    @FormUrlEncoded
    @POST("v1/client/sign_ins/{id}/prepare_first_factor")
    suspend fun prepareFirstFactor(
        @Path("id") signInId: String,
        @Field("strategy") strategy: String,
        @Field("email_address_id") emailAddressId: String,
    ): Response<ClerkEnvelope<ClerkSignIn>>

    /** Step 3 of sign-in — submit the [code] for the first factor. */
    @FormUrlEncoded
    @POST("v1/client/sign_ins/{id}/attempt_first_factor")
    suspend fun attemptFirstFactor(
        @Path("id") signInId: String,
        @Field("strategy") strategy: String,
        @Field("code") code: String,
    ): Response<ClerkEnvelope<ClerkSignIn>>

    /** Requests a session token for [sessionId]. */
    @POST("v1/client/sessions/{sessionId}/tokens")
    suspend fun createSessionToken(
        @Path("sessionId") sessionId: String,
    ): Response<ClerkTokenEnvelope>

    /** Log the user out — removes the session server-side. */
    @POST("v1/client/sessions/{sessionId}/remove")
    suspend fun revokeSession(
        @Path("sessionId") sessionId: String,
    ): Response<ClerkEnvelope<Unit>>
}
