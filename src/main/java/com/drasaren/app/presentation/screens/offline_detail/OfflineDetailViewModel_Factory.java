/*
 * Builds OfflineDetailViewModel instances for Dagger from four providers. These are two
 * download-related objects, the catalog repository and a SavedStateHandle. Each get() reads every
 * provider once and hands the values to newInstance, which calls the OfflineDetailViewModel
 * constructor. create() and the public constructor both make a factory that holds the same
 * providers.
 */
package com.drasaren.app.presentation.screens.offline_detail;

import androidx.lifecycle.SavedStateHandle;

import com.drasaren.app.data.local.dao.DownloadDao;
import com.drasaren.app.data.repository.CatalogRepository;
import com.drasaren.app.data.repository.DownloadRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfflineDetailViewModel_Factory implements Factory<OfflineDetailViewModel> {
  private final Provider<DownloadRepository> downloadRepositoryProvider;

  /**
   * The DAO is injected next to DownloadRepository, so the ViewModel gets both the repository and
   * direct DAO access.
   */
  private final Provider<DownloadDao> downloadDaoProvider;

  private final Provider<CatalogRepository> catalogRepositoryProvider;

  /**
   * SavedStateHandle is the per-ViewModel saved-state store that Hilt binds in ViewModelComponent,
   * so this factory must be resolved inside that component.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public OfflineDetailViewModel_Factory(Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<DownloadDao> downloadDaoProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.downloadDaoProvider = downloadDaoProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public OfflineDetailViewModel get() {
    // Arguments must follow the constructor's order: download repository, DAO, catalog repository,
    // saved state.
    return newInstance(downloadRepositoryProvider.get(), downloadDaoProvider.get(), catalogRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static OfflineDetailViewModel_Factory create(
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<DownloadDao> downloadDaoProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new OfflineDetailViewModel_Factory(downloadRepositoryProvider, downloadDaoProvider, catalogRepositoryProvider, savedStateHandleProvider);
  }

  public static OfflineDetailViewModel newInstance(DownloadRepository downloadRepository,
      DownloadDao downloadDao, CatalogRepository catalogRepository,
      SavedStateHandle savedStateHandle) {
    // Takes the dependencies directly, without providers.
    return new OfflineDetailViewModel(downloadRepository, downloadDao, catalogRepository, savedStateHandle);
  }
}
