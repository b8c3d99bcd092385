/*
 * Loads catalogue content from TmdbApi and removes any titles that CatalogueOverrideRepository
 * hides before returning them. Browse, search and genre lookups run their TMDB calls concurrently
 * inside coroutineScope and wrap each call in safe, so a failed request gives an empty list
 * instead of an exception. The details, episodes and mediaById calls report failure through a
 * Result or a null instead. This singleton keeps two @Volatile caches, trending posters and genre
 * posters, between calls. discoverParams supplies the shared page and sort defaults that each
 * discover call builds on.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.mapper.toDetails
import com.drasaren.app.data.mapper.toEpisodeItem
import com.drasaren.app.data.mapper.toMediaItemOrNull
import com.drasaren.app.data.mapper.toMediaItems
import com.drasaren.app.data.remote.tmdb.TmdbApi
import com.drasaren.app.domain.model.EpisodeItem
import com.drasaren.app.domain.model.HistoryItem
import com.drasaren.app.domain.model.MediaDetails
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Builds the browse rows, genre listings and search results from TMDB, with
 * titles hidden by catalogue overrides filtered out.
 */
@Singleton
class CatalogRepository @Inject constructor(
    internal val api: TmdbApi,
    private val overrides: CatalogueOverrideRepository,
) {

    /** Poster URLs cached for background grids; stays empty until a fetch succeeds. */
    @Volatile
    private var cachedAuthPosters: List<String> = emptyList()
    /**
     * Returns up to limit poster URLs from the daily trending movies. Once a non-empty list is
     * cached, every later call gets it, and it never expires. The cache holds at most the limit of
     * the first successful call, so a larger limit later cannot get more: a first call with 10
     * caches 10, and a later call with 20 still returns 10.
     */
    suspend fun trendingPosters(limit: Int = 20): List<String> {
        cachedAuthPosters.takeIf { it.isNotEmpty() }?.let { return it.take(limit) }
        val items = safe { api.trendingMovies("day").toMediaItems(MediaType.MOVIE) }
        val posters = items.mapNotNull { it.posterUrl }.take(limit)
        // An empty result is not cached, so after an empty or failed fetch the next call tries the
        // network again.
        if (posters.isNotEmpty()) cachedAuthPosters = posters
        return posters
    }

    /**
     * All nine loads start before the first await, so they run in parallel. Awaiting in sequence
     * only fixes the order of the results, not the timing.
     */
    suspend fun browse(history: List<HistoryItem>): BrowseContent = coroutineScope {
        val trendingAsync = async { loadTrendingMovies().let { hideOverridden(it) } }
        val nowPlayingAsync = async {
            safe {
                // The extra pair is merged over the defaults, so this query still asks for page 1
                // sorted by popularity.
                api.discoverMovies(discoverParams("with_release_type" to "2|3")).toMediaItems(MediaType.MOVIE)
            }.let { hideOverridden(it) }
        }
        val popularAsync = async {
            // Each discover branch here is wrapped in safe, so a failing source leaves only its
            // own row empty.
            safe { api.discoverMovies(discoverParams()).toMediaItems(MediaType.MOVIE) }.let { hideOverridden(it) }
        }
        val popularSeriesAsync = async {
            safe { api.discoverSeries(discoverParams()).toMediaItems(MediaType.TV) }.let { hideOverridden(it) }
        }
        val novelasAsync = async { browseNovelas().let { hideOverridden(it) } }
        val animeAsync = async { browseAnime().let { hideOverridden(it) } }
        val kDramaAsync = async {
            safe {
                api.discoverSeries(
                    discoverParams("with_genres" to "18", "with_original_language" to "ko"),
                ).toMediaItems(MediaType.TV)
            }.let { hideOverridden(it) }
        }
        val nollywoodAsync = async { browseNollywood().let { hideOverridden(it) } }
        val historyAsync = async { browseHistoryRows(history) }

        val trending = trendingAsync.await()
        val nowPlaying = nowPlayingAsync.await()
        val popular = popularAsync.await()
        val popularSeries = popularSeriesAsync.await()
        val novelas = novelasAsync.await()
        val anime = animeAsync.await()
        val kDrama = kDramaAsync.await()
        val nollywood = nollywoodAsync.await()
        val historyRows = historyAsync.await()

        // The hero falls back to popular only when trending is completely empty, and it is capped
        // at five. For example, three trending items make a hero of three, which is not topped up
        // from popular.
        val hero = trending.ifEmpty { popular }.take(5)
        // History rows come first, then the fixed rows in this order. The filter drops any row
        // with no items, so a source that failed or was fully hidden disappears from the screen.
        val rows = buildList {
            addAll(historyRows)
            add(CatalogRow("À l'affiche", nowPlaying))
            add(CatalogRow("Films Populaires", popular))
            add(CatalogRow("Séries populaires", popularSeries))
            add(CatalogRow("TV Novelas", novelas))
            add(CatalogRow("Animés", anime))
            add(CatalogRow("K-Drama", kDrama))
            add(CatalogRow("Nollywood", nollywood))
        }.filter { it.items.isNotEmpty() }
        BrowseContent(hero, rows)
    }

    /** Resume and suggestion rows built from the given watch history. */
    suspend fun historyRows(history: List<HistoryItem>): List<CatalogRow> = loadHistoryRows(history)

    /**
     * Returns null when mediaId is not numeric. A completed entry becomes a next-episode item with
     * zero progress and zero resume seconds, and it is dropped if either nextSeason or nextEpisode
     * is missing. An unfinished entry carries fraction, progressSeconds, season and episode over
     * unchanged.
     */
    internal fun HistoryItem.toResumeItem(): MediaItem? {
        val tmdbId = mediaId.toIntOrNull() ?: return null
        return if (completed) {
            // A finished title resumes at its next episode, if there is one.
            val season = nextSeason ?: return null
            val episode = nextEpisode ?: return null
            MediaItem(
                id = tmdbId,
                title = title,
                mediaType = mediaType,
                posterUrl = posterUrl,
                backdropUrl = null,
                year = null,
                overview = "",
                rating = 0.0,
                progress = 0.0f,
                resumeSeconds = 0,
                resumeSeason = season,
                resumeEpisode = episode,
            )
        } else {
            MediaItem(
                id = tmdbId,
                title = title,
                mediaType = mediaType,
                posterUrl = posterUrl,
                backdropUrl = null,
                year = null,
                overview = "",
                rating = 0.0,
                progress = fraction,
                resumeSeconds = progressSeconds,
                resumeSeason = season,
                resumeEpisode = episode,
            )
        }
    }

    /**
     * A null type searches both kinds. TV skips the movie search and MOVIE skips the series
     * search. Each side falls back to an empty list independently of the other.
     */
    suspend fun search(
        query: String,
        type: MediaType?,
        page: Int = 1,
    ): List<MediaItem> = coroutineScope {
        val movies = async {
            if (type == MediaType.TV) emptyList()
            else safe { api.searchMovies(query, page).toMediaItems(MediaType.MOVIE) }
        }
        val series = async {
            if (type == MediaType.MOVIE) emptyList()
            else safe { api.searchSeries(query, page).toMediaItems(MediaType.TV) }
        }
        // Movies and series are merged into one list and ordered with RatingDescendingComparator.
        // Overrides are applied after sorting, so removing hidden titles does not change the
        // relative order of the rest.
        val merged = (movies.await() + series.await()).sortedWith(RatingDescendingComparator<MediaItem>())
        hideOverridden(merged)
    }

    /** Anime-only search: series tagged with the animation genre. */
    suspend fun searchAnime(query: String, page: Int = 1): List<MediaItem> {
        // Calls runCatching directly instead of safe, with the same effect: any failure gives an
        // empty list.
        val results = runCatching { api.searchSeries(query, page).results.orEmpty() }
            .getOrDefault(emptyList())
        // Keeps only results whose genreIds contain 16. Results with null genreIds are treated as
        // having no genres and are excluded.
        return results.filter { 16 in (it.genreIds.orEmpty()) }
            .mapNotNull { it.toMediaItemOrNull(MediaType.TV) }
            .sortedWith(SearchAnimeRatingComparator())
            .let { hideOverridden(it) }
    }

    /**
     * One poster per fixed category genre. Each genre takes the first of its
     * own candidates not already used by another genre; if every candidate is
     * taken, falls back to its first one. Cached for an hour.
     */
    @Volatile
    private var cachedGenrePosters: Map<Int, String> = emptyMap()
    /**
     * Time of the last non-empty resolution in epoch milliseconds. It stays 0 until one succeeds.
     */
    @Volatile
    private var genrePostersFetchedAt: Long = 0L

    suspend fun genrePosters(): Map<Int, String> {
        val now = System.currentTimeMillis()
        // The cache is reused only when it is non-empty and younger than GENRE_POSTER_TTL_MS. For
        // example, a fetch at t followed by a call at t plus 59 minutes returns the cache, while a
        // call at t plus 61 minutes refetches.
        if (cachedGenrePosters.isNotEmpty() && now - genrePostersFetchedAt < GENRE_POSTER_TTL_MS) {
            return cachedGenrePosters
        }
        val candidates = coroutineScope {
            GENRES.map { genre ->
                async {
                    // A genre with a tvId draws its candidates from series discovery using that
                    // id. The pair is still keyed by genre.id, so the map is always keyed by movie
                    // genre id.
                    val useTv = genre.tvId != null
                    val params = discoverParams(
                        "with_genres" to (genre.tvId ?: genre.id).toString(),
                    )
                    val posters = safe {
                        if (useTv) api.discoverSeries(params).toMediaItems(MediaType.TV)
                        else api.discoverMovies(params).toMediaItems(MediaType.MOVIE)
                    }.mapNotNull { it.posterUrl }
                    genre.id to posters
                }
            }.awaitAll()
        }
        // awaitAll keeps GENRES order, so earlier genres get first pick of posters. If both Action
        // and Comedy list P first, Action takes P and Comedy takes its next unused poster. If P is
        // Comedy's only candidate, Comedy reuses P.
        val resolved = mutableMapOf<Int, String>()
        val used = mutableSetOf<String>()
        candidates.forEach { (genreId, posters) ->
            val unique = posters.firstOrNull { it !in used } ?: posters.firstOrNull()
            if (unique != null) {
                resolved[genreId] = unique
                used += unique
            }
        }
        // If every fetch fails, the previous cache, possibly stale or empty, is returned. The
        // fetch time is left unchanged, so the next call tries again.
        if (resolved.isNotEmpty()) {
            cachedGenrePosters = resolved
            genrePostersFetchedAt = now
        }
        return cachedGenrePosters
    }

    /**
     * TV queries use tvId when one exists and fall back to id. Movie queries always use id. The
     * page entry replaces the default "1".
     */
    suspend fun byGenre(genre: CatalogGenre, type: MediaType, page: Int = 1): List<MediaItem> {
        val genreId = if (type == MediaType.TV) {
            genre.tvId ?: genre.id
        } else {
            genre.id
        }
        val params = discoverParams("with_genres" to genreId.toString(), "page" to page.toString())
        return safe {
            if (type == MediaType.TV) {
                api.discoverSeries(params).toMediaItems(MediaType.TV)
            } else {
                api.discoverMovies(params).toMediaItems(MediaType.MOVIE)
            }
        }.let { hideOverridden(it) }
    }

    suspend fun details(id: Int, type: MediaType): Result<MediaDetails> = runCatching {
        // A hidden title is turned into a TitleUnavailableException inside runCatching, so callers
        // get the same failed Result they would get from a network error.
        if (overrides.isHidden(id, type)) throw TitleUnavailableException()
        val appends = "credits,videos,similar"
        if (type == MediaType.TV) {
            api.seriesDetails(id, appends).toDetails(MediaType.TV)
        } else {
            api.movieDetails(id, appends).toDetails(MediaType.MOVIE)
        }
    }

    suspend fun episodes(seriesId: Int, seasonNumber: Int): Result<List<EpisodeItem>> =
        runCatching {
            // A null episodes list maps to an empty list instead of a failure.
            api.seasonDetails(seriesId, seasonNumber).episodes.orEmpty().map { it.toEpisodeItem() }
        }

    /** Resolves a title id into a summary item, or null if the lookup fails. */
    suspend fun mediaById(id: Int, type: MediaType): MediaItem? = runCatching {
        // The result is also null when the mapper rejects the summary, not only when the request
        // throws.
        val summary = if (type == MediaType.TV) api.seriesSummary(id) else api.movieSummary(id)
        summary.toMediaItemOrNull(type)
    }.getOrNull()

    // ── Discovery + mapping ─────────────────────────────────────────────────

    internal fun discoverParams(vararg extra: Pair<String, String>): Map<String, String> =
        mutableMapOf("page" to "1", "sort_by" to "popularity.desc").apply {
            // Extras are applied after the defaults, so a repeated key such as page replaces the
            // default value.
            extra.forEach { (k, v) -> put(k, v) }
        }

    /**
     * Items are matched against overrides by their id and by the type that MediaItemTypeSelector
     * selects.
     */
    private suspend fun hideOverridden(items: List<MediaItem>): List<MediaItem> =
        overrides.filterVisible(items, { it.id }, MediaItemTypeSelector)

    /** Runs a TMDB call and degrades to an empty list on any failure. */
    private inline fun <T> safe(block: () -> List<T>): List<T> =
        runCatching(block).getOrDefault(emptyList())

    companion object {
        // One hour in milliseconds: 60 × 60 × 1,000 = 3,600,000.
        private const val GENRE_POSTER_TTL_MS = 60 * 60 * 1_000L

        // In each entry, the first number is the movie genre id and the second is the series genre
        // id, or null when series queries reuse the movie id. The order of this list decides which
        // genre gets priority for posters in genrePosters.
        val GENRES = listOf(
            CatalogGenre(28, 10759, "Action & Aventure", "/yikio8CfJxIA7faZxgvB9FGXy6u.jpg"),
            CatalogGenre(35, null, "Comédie", "/b2bt3UomRX41rHHZmIsSNmXzidU.jpg"),
            CatalogGenre(18, null, "Drame", "/nHVz2ME3HXn6vS7fHfugSudEsWX.jpg"),
            CatalogGenre(878, 10765, "Sci-Fi & Fantastique", "/oLld47ZT1I3iecM3OWhIphohQUJ.jpg"),
            CatalogGenre(16, null, "Animation", "/vuxZITXEqsBHBUhc1TKEU8mxvc.jpg"),
            CatalogGenre(53, 9648, "Thriller & Suspense", "/rfRLWbxLZPq2eboKPsBvh1NgNwM.jpg"),
            CatalogGenre(10749, null, "Romance", "/4cfd33evWkw8TPq95WkHeU82m8O.jpg"),
            CatalogGenre(27, null, "Horreur & Frissons", "/mDCR1frpUvGfIKksuM440VLb7X9.jpg"),
            CatalogGenre(80, null, "Crime & Gangsters", "/iwCeOpuBtuTP1kLosqgniey5OvX.jpg"),
            CatalogGenre(99, null, "Documentaires", "/xd7tpoTpkOUIMf0Xd6DcCWqNrNQ.jpg"),
            CatalogGenre(10751, null, "Familial & Jeunesse", "/fN4YJFr6d1Zx2fNBlzGLyShO6sc.jpg"),
            CatalogGenre(10402, null, "Musique & Événements", "/2sDgNilJGVFpl1x4DMzYHjk0L0f.jpg"),
        )
    }
}
