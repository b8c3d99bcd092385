/*
 * Pairs each media kind with a string value; from() returns TV only for exactly "tv", and MOVIE
 * for null or any other string.
 */
package com.drasaren.app.domain.model

enum class MediaType(val value: String) {
    MOVIE("movie"),
    TV("tv");

    companion object {
        fun from(raw: String?): MediaType = if (raw == "tv") TV else MOVIE
    }
}
