package com.drasaren.app.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Qualifies the HTTP client bound to TMDB.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class TmdbHttp
