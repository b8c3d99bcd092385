/*
 * Supplies the OkHttpClient built around ClerkNativeInterceptor: get() fetches the interceptor and
 * passes it to NetworkModule.provideClerkClient. Nothing is cached, so each get() yields whatever
 * that module call returns for a freshly fetched interceptor.
 */
package com.drasaren.app.di;

import com.drasaren.app.data.remote.clerk.ClerkNativeInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideClerkClientFactory implements Factory<OkHttpClient> {
  private final Provider<ClerkNativeInterceptor> nativeInterceptorProvider;

  public NetworkModule_ProvideClerkClientFactory(
      Provider<ClerkNativeInterceptor> nativeInterceptorProvider) {
    this.nativeInterceptorProvider = nativeInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideClerkClient(nativeInterceptorProvider.get());
  }

  public static NetworkModule_ProvideClerkClientFactory create(
      Provider<ClerkNativeInterceptor> nativeInterceptorProvider) {
    return new NetworkModule_ProvideClerkClientFactory(nativeInterceptorProvider);
  }

  public static OkHttpClient provideClerkClient(ClerkNativeInterceptor nativeInterceptor) {
    // A null client from the module is rejected with NullPointerException, so callers can rely on
    // a non-null result.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideClerkClient(nativeInterceptor));
  }
}
