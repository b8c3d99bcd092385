/*
 * Supplies DetailViewModel instances to the dependency graph. The factory keeps four providers,
 * for the catalog, library and download repositories and a SavedStateHandle. get() pulls one value
 * from each and passes them to newInstance, which calls the view model constructor. The static
 * create and newInstance let callers build the factory or the view model without the constructor.
 */
package com.drasaren.app.presentation.screens.detail;

import androidx.lifecycle.SavedStateHandle;

import com.drasaren.app.data.repository.CatalogRepository;
import com.drasaren.app.data.repository.DownloadRepository;
import com.drasaren.app.data.repository.LibraryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DetailViewModel_Factory implements Factory<DetailViewModel> {
  private final Provider<CatalogRepository> catalogRepositoryProvider;

  private final Provider<LibraryRepository> libraryRepositoryProvider;

  private final Provider<DownloadRepository> downloadRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public DetailViewModel_Factory(Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.libraryRepositoryProvider = libraryRepositoryProvider;
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public DetailViewModel get() {
    // Each provider is queried once per call, in argument order, and a new DetailViewModel is
    // returned every time.
    return newInstance(catalogRepositoryProvider.get(), libraryRepositoryProvider.get(), downloadRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static DetailViewModel_Factory create(
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new DetailViewModel_Factory(catalogRepositoryProvider, libraryRepositoryProvider, downloadRepositoryProvider, savedStateHandleProvider);
  }

  public static DetailViewModel newInstance(CatalogRepository catalogRepository,
      LibraryRepository libraryRepository, DownloadRepository downloadRepository,
      SavedStateHandle savedStateHandle) {
    // Builds the view model directly from dependencies that are already resolved, with no provider
    // lookups; get() routes through here.
    return new DetailViewModel(catalogRepository, libraryRepository, downloadRepository, savedStateHandle);
  }
}
