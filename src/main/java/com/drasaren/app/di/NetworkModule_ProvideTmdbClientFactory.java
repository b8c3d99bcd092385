package com.drasaren.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Unlike the Drasaren and Clerk clients, the TMDB client takes no interceptor. So every create()
 * returns one shared factory.
 */
public final class NetworkModule_ProvideTmdbClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideTmdbClient();
  }

  public static NetworkModule_ProvideTmdbClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideTmdbClient() {
    // A null client throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTmdbClient());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_ProvideTmdbClientFactory INSTANCE = new NetworkModule_ProvideTmdbClientFactory();
  }
}
