package com.drasaren.app.di;

import com.drasaren.app.data.remote.drasaren.DrasarenAuthInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Supplies the OkHttpClient built around DrasarenAuthInterceptor. Every get() fetches the
 * interceptor again and builds a new client, so this factory shares none.
 */
public final class NetworkModule_ProvideDrasarenClientFactory implements Factory<OkHttpClient> {
  private final Provider<DrasarenAuthInterceptor> authInterceptorProvider;

  public NetworkModule_ProvideDrasarenClientFactory(
      Provider<DrasarenAuthInterceptor> authInterceptorProvider) {
    this.authInterceptorProvider = authInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideDrasarenClient(authInterceptorProvider.get());
  }

  public static NetworkModule_ProvideDrasarenClientFactory create(
      Provider<DrasarenAuthInterceptor> authInterceptorProvider) {
    return new NetworkModule_ProvideDrasarenClientFactory(authInterceptorProvider);
  }

  public static OkHttpClient provideDrasarenClient(DrasarenAuthInterceptor authInterceptor) {
    // A null from NetworkModule.provideDrasarenClient throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDrasarenClient(authInterceptor));
  }
}
