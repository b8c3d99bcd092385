/*
 * Creates DownloadNotificationHelper by fetching a Context from its provider and passing it to the
 * constructor. Every get() fetches the Context again and builds a new helper, so this factory
 * shares none.
 */
package com.drasaren.app.download;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadNotificationHelper_Factory implements Factory<DownloadNotificationHelper> {
  private final Provider<Context> contextProvider;

  public DownloadNotificationHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DownloadNotificationHelper get() {
    return newInstance(contextProvider.get());
  }

  public static DownloadNotificationHelper_Factory create(Provider<Context> contextProvider) {
    return new DownloadNotificationHelper_Factory(contextProvider);
  }

  /**
   * Static entry that builds a helper from a given Context without going through a provider.
   */
  public static DownloadNotificationHelper newInstance(Context context) {
    return new DownloadNotificationHelper(context);
  }
}
