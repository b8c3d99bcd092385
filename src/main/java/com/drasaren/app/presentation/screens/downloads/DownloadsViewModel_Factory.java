/*
 * Creates DownloadsViewModel objects for the dependency graph from three providers: the download
 * repository, the download DAO and the storage manager. get() resolves each provider once and
 * hands the values to newInstance, which calls the view model constructor. create wraps the
 * providers in a new factory.
 */
package com.drasaren.app.presentation.screens.downloads;

import com.drasaren.app.data.local.dao.DownloadDao;
import com.drasaren.app.data.local.storage.DownloadStorageManager;
import com.drasaren.app.data.repository.DownloadRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadsViewModel_Factory implements Factory<DownloadsViewModel> {
  private final Provider<DownloadRepository> downloadRepositoryProvider;

  private final Provider<DownloadDao> downloadDaoProvider;

  private final Provider<DownloadStorageManager> storageManagerProvider;

  public DownloadsViewModel_Factory(Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<DownloadDao> downloadDaoProvider,
      Provider<DownloadStorageManager> storageManagerProvider) {
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.downloadDaoProvider = downloadDaoProvider;
    this.storageManagerProvider = storageManagerProvider;
  }

  @Override
  public DownloadsViewModel get() {
    // Values are fetched in constructor order on each call, so every call yields a distinct view
    // model.
    return newInstance(downloadRepositoryProvider.get(), downloadDaoProvider.get(), storageManagerProvider.get());
  }

  public static DownloadsViewModel_Factory create(
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<DownloadDao> downloadDaoProvider,
      Provider<DownloadStorageManager> storageManagerProvider) {
    return new DownloadsViewModel_Factory(downloadRepositoryProvider, downloadDaoProvider, storageManagerProvider);
  }

  public static DownloadsViewModel newInstance(DownloadRepository downloadRepository,
      DownloadDao downloadDao, DownloadStorageManager storageManager) {
    // Serves callers that already hold the three dependencies and want no providers.
    return new DownloadsViewModel(downloadRepository, downloadDao, storageManager);
  }
}
