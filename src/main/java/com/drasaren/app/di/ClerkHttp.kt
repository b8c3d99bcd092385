package com.drasaren.app.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Qualifies the HTTP client bound to Clerk's API.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ClerkHttp
