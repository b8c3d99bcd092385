/*
 * Supplies ClerkApi by fetching an OkHttpClient and a GsonConverterFactory from the providers
 * given at construction and passing both to NetworkModule.provideClerkApi. No instance is kept
 * here: each get() asks both providers again and calls the module again, so any sharing depends on
 * how those providers behave.
 */
package com.drasaren.app.di;

import com.drasaren.app.data.remote.clerk.ClerkApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;

public final class NetworkModule_ProvideClerkApiFactory implements Factory<ClerkApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<GsonConverterFactory> gsonProvider;

  public NetworkModule_ProvideClerkApiFactory(Provider<OkHttpClient> clientProvider,
      Provider<GsonConverterFactory> gsonProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ClerkApi get() {
    return provideClerkApi(clientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideClerkApiFactory create(Provider<OkHttpClient> clientProvider,
      Provider<GsonConverterFactory> gsonProvider) {
    return new NetworkModule_ProvideClerkApiFactory(clientProvider, gsonProvider);
  }

  public static ClerkApi provideClerkApi(OkHttpClient client, GsonConverterFactory gson) {
    // A null returned by the module throws NullPointerException here instead of entering the
    // graph.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideClerkApi(client, gson));
  }
}
