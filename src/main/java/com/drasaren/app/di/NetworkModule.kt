package com.drasaren.app.di

import com.drasaren.app.core.AppConfig
import com.drasaren.app.data.remote.clerk.ClerkApi
import com.drasaren.app.data.remote.clerk.ClerkNativeInterceptor
import com.drasaren.app.data.remote.drasaren.DrasarenApi
import com.drasaren.app.data.remote.drasaren.DrasarenAuthInterceptor
import com.drasaren.app.data.remote.tmdb.TmdbApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The three HTTP clients (Clerk, the Drasaren API, TMDB) and their Retrofit services. Base URLs
 * come from [AppConfig].
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideGsonFactory(): GsonConverterFactory = GsonConverterFactory.create()

    @Provides
    @Singleton
    @ClerkHttp
    fun provideClerkClient(nativeInterceptor: ClerkNativeInterceptor): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(nativeInterceptor)
            .build()

    @Provides
    @Singleton
    @DrasarenHttp
    fun provideDrasarenClient(authInterceptor: DrasarenAuthInterceptor): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            // Stream resolution (api/vf) can take long; the player waits up to 95 s for it.
            .readTimeout(95, TimeUnit.SECONDS)
            .build()

    /** Every TMDB request carries the API key and the French language. */
    @Provides
    @Singleton
    @TmdbHttp
    fun provideTmdbClient(): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                val url = request.url.newBuilder()
                    .addQueryParameter("api_key", AppConfig.tmdbApiKey)
                    .addQueryParameter("language", "fr-FR")
                    .build()
                chain.proceed(request.newBuilder().url(url).build())
            }
            .build()

    @Provides
    @Singleton
    fun provideClerkApi(@ClerkHttp client: OkHttpClient, gson: GsonConverterFactory): ClerkApi =
        Retrofit.Builder()
            .baseUrl(AppConfig.clerkBaseUrl)
            .client(client)
            .addConverterFactory(gson)
            .build()
            .create(ClerkApi::class.java)

    @Provides
    @Singleton
    fun provideDrasarenApi(@DrasarenHttp client: OkHttpClient, gson: GsonConverterFactory): DrasarenApi =
        Retrofit.Builder()
            .baseUrl(AppConfig.apiBaseUrl)
            .client(client)
            .addConverterFactory(gson)
            .build()
            .create(DrasarenApi::class.java)

    @Provides
    @Singleton
    fun provideTmdbApi(@TmdbHttp client: OkHttpClient, gson: GsonConverterFactory): TmdbApi =
        Retrofit.Builder()
            .baseUrl(AppConfig.tmdbBaseUrl)
            .client(client)
            .addConverterFactory(gson)
            .build()
            .create(TmdbApi::class.java)
}
