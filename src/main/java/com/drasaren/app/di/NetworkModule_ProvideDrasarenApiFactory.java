package com.drasaren.app.di;

import com.drasaren.app.data.remote.drasaren.DrasarenApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Supplies DrasarenApi from the bound OkHttpClient and GsonConverterFactory. Every get() fetches
 * both providers and calls NetworkModule again, so this factory caches no instance.
 */
public final class NetworkModule_ProvideDrasarenApiFactory implements Factory<DrasarenApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<GsonConverterFactory> gsonProvider;

  public NetworkModule_ProvideDrasarenApiFactory(Provider<OkHttpClient> clientProvider,
      Provider<GsonConverterFactory> gsonProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public DrasarenApi get() {
    return provideDrasarenApi(clientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideDrasarenApiFactory create(
      Provider<OkHttpClient> clientProvider, Provider<GsonConverterFactory> gsonProvider) {
    return new NetworkModule_ProvideDrasarenApiFactory(clientProvider, gsonProvider);
  }

  public static DrasarenApi provideDrasarenApi(OkHttpClient client, GsonConverterFactory gson) {
    // A null from NetworkModule.provideDrasarenApi throws NullPointerException here, so it never
    // enters the graph.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDrasarenApi(client, gson));
  }
}
