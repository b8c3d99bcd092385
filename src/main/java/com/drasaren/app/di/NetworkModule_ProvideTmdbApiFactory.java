/*
 * Supplies TmdbApi by fetching an OkHttpClient and a GsonConverterFactory and passing them to
 * NetworkModule.provideTmdbApi. Which client arrives depends entirely on the clientProvider passed
 * in at construction; each get() fetches both again and calls the module anew, so no instance is
 * kept here.
 */
package com.drasaren.app.di;

import com.drasaren.app.data.remote.tmdb.TmdbApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;

public final class NetworkModule_ProvideTmdbApiFactory implements Factory<TmdbApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<GsonConverterFactory> gsonProvider;

  public NetworkModule_ProvideTmdbApiFactory(Provider<OkHttpClient> clientProvider,
      Provider<GsonConverterFactory> gsonProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public TmdbApi get() {
    return provideTmdbApi(clientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideTmdbApiFactory create(Provider<OkHttpClient> clientProvider,
      Provider<GsonConverterFactory> gsonProvider) {
    return new NetworkModule_ProvideTmdbApiFactory(clientProvider, gsonProvider);
  }

  public static TmdbApi provideTmdbApi(OkHttpClient client, GsonConverterFactory gson) {
    // A null from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTmdbApi(client, gson));
  }
}
