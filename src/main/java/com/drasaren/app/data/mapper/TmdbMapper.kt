/*
 * Converts TMDB response models into the app's domain models. A page becomes a list of MediaItem
 * through toMediaItemOrNull, which drops any entry that lacks both title and name or has no
 * poster. toDetails builds MediaDetails, reusing toMediaItems for similar titles and toSummary for
 * seasons. Image URLs come from AppConfig.poster and AppConfig.backdrop, with a size argument
 * where one is given.
 */
package com.drasaren.app.data.mapper

import com.drasaren.app.core.AppConfig
import com.drasaren.app.data.remote.tmdb.TmdbEpisode
import com.drasaren.app.data.remote.tmdb.TmdbMedia
import com.drasaren.app.data.remote.tmdb.TmdbPage
import com.drasaren.app.data.remote.tmdb.TmdbSeason
import com.drasaren.app.domain.model.CastMember
import com.drasaren.app.domain.model.EpisodeItem
import com.drasaren.app.domain.model.MediaDetails
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.domain.model.SeasonSummary

/**
 * Map the raw TMDB format to the app domain, merging title/name.
 * Items without a poster are skipped.
 */
fun TmdbPage.toMediaItems(defaultType: MediaType? = null): List<MediaItem> =
    results.orEmpty().mapNotNull { it.toMediaItemOrNull(defaultType) }

/**
 * Returns null rather than throwing, so mapNotNull in toMediaItems can silently drop unusable
 * entries.
 */
fun TmdbMedia.toMediaItemOrNull(defaultType: MediaType? = null): MediaItem? {
    // title wins over name, so movie entries use title and TV entries use name; an entry with
    // neither is dropped.
    val raw = title ?: name ?: return null
    // A null or blank poster path drops the item even when it has a title.
    if (posterPath.isNullOrBlank()) return null
    return toMediaItem(raw, defaultType)
}

/**
 * Media type falls back in this order: the parsed mediaType, then defaultType, then TV if name is
 * set, otherwise MOVIE. The year takes the first four characters, so "2019-05-01" gives "2019",
 * and an empty date gives null.
 */
private fun TmdbMedia.toMediaItem(raw: String, defaultType: MediaType?) = MediaItem(
    id = id,
    title = raw,
    mediaType = mediaType?.let { MediaType.from(it) }
        ?: defaultType
        ?: if (name != null) MediaType.TV else MediaType.MOVIE,
    posterUrl = AppConfig.poster(posterPath),
    backdropUrl = AppConfig.backdrop(backdropPath),
    overview = overview.orEmpty(),
    year = (releaseDate ?: firstAirDate)?.take(4)?.ifBlank { null },
    rating = voteAverage ?: 0.0,
)

/** MediaDetails mapping: art/overview/cast, seasons (season 0 excluded), similar titles and trailer. */
fun TmdbMedia.toDetails(fallbackType: MediaType): MediaDetails {
    // Unlike list mapping, a present name forces TV before fallbackType is used, so fallbackType
    // only applies when both mediaType and name are null.
    val type = mediaType?.let { MediaType.from(it) }
        ?: if (name != null) MediaType.TV else fallbackType
    // Drops season 0 and any negative numbers.
    val seasonList = seasons.orEmpty()
        .filter { it.seasonNumber > 0 }
        .map { it.toSummary() }
    // seasonCount prefers numberOfSeasons over the filtered list size. Cast takes 12 entries
    // before dropping unnamed ones, so it can hold fewer than 12. The trailer key is the first
    // YouTube "Trailer", else any YouTube video, else null.
    return MediaDetails(
        id = id,
        title = title ?: name.orEmpty(),
        mediaType = type,
        overview = overview.orEmpty(),
        posterUrl = AppConfig.poster(posterPath),
        backdropUrl = AppConfig.backdrop(backdropPath),
        year = (releaseDate ?: firstAirDate)?.take(4)?.ifBlank { null },
        rating = voteAverage ?: 0.0,
        runtimeMinutes = runtime?.takeIf { it > 0 },
        genres = genres.orEmpty().mapNotNull { it.name },
        cast = credits?.cast.orEmpty().take(12).mapNotNull { c ->
            c.name?.let { CastMember(it, c.character.orEmpty(), AppConfig.poster(c.profilePath, "w300")) }
        },
        seasons = seasonList,
        seasonCount = numberOfSeasons ?: seasonList.size,
        similar = similar?.toMediaItems(type).orEmpty().take(12),
        trailerKey = videos?.results?.firstOrNull { it.site == "YouTube" && it.type == "Trailer" }?.key
            ?: videos?.results?.firstOrNull { it.site == "YouTube" }?.key,
    )
}

/** TMDB season → app summary; unnamed seasons get a default label. */
fun TmdbSeason.toSummary() = SeasonSummary(
    seasonNumber = seasonNumber,
    name = name ?: "Saison $seasonNumber",
    episodeCount = episodeCount,
    posterUrl = AppConfig.poster(posterPath, "w300"),
    airDate = airDate,
)

/** TMDB episode → EpisodeItem; unnamed episodes get a default label. */
fun TmdbEpisode.toEpisodeItem() = EpisodeItem(
    episodeNumber = episodeNumber,
    name = name ?: "Épisode $episodeNumber",
    overview = overview.orEmpty(),
    stillUrl = AppConfig.backdrop(stillPath, "w300"),
    runtime = runtime?.takeIf { it > 0 },
)
