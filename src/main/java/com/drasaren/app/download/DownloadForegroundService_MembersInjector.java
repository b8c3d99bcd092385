/*
 * Fills the two injectable fields of an already created DownloadForegroundService: injectMembers
 * fetches a DownloadRepository and a DownloadNotificationHelper from their providers and assigns
 * each through the static setters. The service must exist before injection, and these fields are
 * written only when injectMembers or the static setters run, so code in the service that reads
 * them has to run after that.
 */
package com.drasaren.app.download;

import com.drasaren.app.data.repository.DownloadRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadForegroundService_MembersInjector implements MembersInjector<DownloadForegroundService> {
  private final Provider<DownloadRepository> downloadRepositoryProvider;

  private final Provider<DownloadNotificationHelper> notificationHelperProvider;

  public DownloadForegroundService_MembersInjector(
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<DownloadNotificationHelper> notificationHelperProvider) {
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.notificationHelperProvider = notificationHelperProvider;
  }

  public static MembersInjector<DownloadForegroundService> create(
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<DownloadNotificationHelper> notificationHelperProvider) {
    return new DownloadForegroundService_MembersInjector(downloadRepositoryProvider, notificationHelperProvider);
  }

  @Override
  public void injectMembers(DownloadForegroundService instance) {
    injectDownloadRepository(instance, downloadRepositoryProvider.get());
    injectNotificationHelper(instance, notificationHelperProvider.get());
  }

  /**
   * The field is written directly, so it must not be private in DownloadForegroundService; the
   * static form lets a caller inject one value without a provider.
   */
  public static void injectDownloadRepository(DownloadForegroundService instance,
      DownloadRepository downloadRepository) {
    instance.downloadRepository = downloadRepository;
  }

  public static void injectNotificationHelper(DownloadForegroundService instance,
      DownloadNotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }
}
