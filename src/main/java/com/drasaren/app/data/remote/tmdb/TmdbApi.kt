package com.drasaren.app.data.remote.tmdb

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * TMDB v3 calls. Paths have no leading slash, so they resolve under the base URL's path. The
 * api_key and language parameters are added by the client's interceptor.
 */
interface TmdbApi {
    @GET("trending/movie/{time_window}")
    suspend fun trendingMovies(@Path("time_window") timeWindow: String): TmdbPage

    @GET("discover/movie")
    suspend fun discoverMovies(@QueryMap params: Map<String, String>): TmdbPage

    @GET("discover/tv")
    suspend fun discoverSeries(@QueryMap params: Map<String, String>): TmdbPage

    @GET("search/movie")
    suspend fun searchMovies(@Query("query") query: String, @Query("page") page: Int): TmdbPage

    @GET("search/tv")
    suspend fun searchSeries(@Query("query") query: String, @Query("page") page: Int): TmdbPage

    @GET("movie/{id}")
    suspend fun movieDetails(
        @Path("id") id: Int,
        @Query("append_to_response") appendToResponse: String,
    ): TmdbMedia

    @GET("tv/{id}")
    suspend fun seriesDetails(
        @Path("id") id: Int,
        @Query("append_to_response") appendToResponse: String,
    ): TmdbMedia

    @GET("tv/{id}/season/{season}")
    suspend fun seasonDetails(@Path("id") seriesId: Int, @Path("season") seasonNumber: Int): TmdbSeason

    @GET("movie/{id}")
    suspend fun movieSummary(@Path("id") id: Int): TmdbMedia

    @GET("tv/{id}")
    suspend fun seriesSummary(@Path("id") id: Int): TmdbMedia

    @GET("{type}/{id}/recommendations")
    suspend fun recommendations(@Path("type") mediaType: String, @Path("id") id: Int): TmdbPage

    @GET("movie/popular")
    suspend fun popularMovies(@Query("page") page: Int): TmdbPage

    @GET("tv/popular")
    suspend fun popularSeries(@Query("page") page: Int): TmdbPage

    @GET("movie/now_playing")
    suspend fun nowPlayingMovies(@Query("page") page: Int): TmdbPage
}
