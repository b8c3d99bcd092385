/*
 * Supplies GsonConverterFactory from NetworkModule.provideGsonFactory, which takes no inputs;
 * because this factory holds no state, create() hands out one shared instance.
 */
package com.drasaren.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.converter.gson.GsonConverterFactory;

public final class NetworkModule_ProvideGsonFactoryFactory implements Factory<GsonConverterFactory> {
  @Override
  public GsonConverterFactory get() {
    return provideGsonFactory();
  }

  public static NetworkModule_ProvideGsonFactoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GsonConverterFactory provideGsonFactory() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideGsonFactory());
  }

  /**
   * The holder class defers building the shared factory until create() first reads INSTANCE,
   * relying on the JVM's lazy class initialization.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_ProvideGsonFactoryFactory INSTANCE = new NetworkModule_ProvideGsonFactoryFactory();
  }
}
