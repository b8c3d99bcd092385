/*
 * Builds HomeViewModel instances for Dagger. The factory keeps one Provider for each constructor
 * dependency. Each get() asks every provider for a value and passes the values to newInstance,
 * which calls the HomeViewModel constructor in the same order. create() is the static way for
 * wiring code to obtain a factory.
 */
package com.drasaren.app.presentation.screens.home;

import com.drasaren.app.core.ConnectivityMonitor;
import com.drasaren.app.data.repository.CatalogRepository;
import com.drasaren.app.data.repository.LibraryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<CatalogRepository> catalogRepositoryProvider;

  private final Provider<LibraryRepository> libraryRepositoryProvider;

  private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

  public HomeViewModel_Factory(Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider) {
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.libraryRepositoryProvider = libraryRepositoryProvider;
    this.connectivityMonitorProvider = connectivityMonitorProvider;
  }

  @Override
  public HomeViewModel get() {
    // Providers are read on each call rather than in the constructor, so the factory can be built
    // before its dependencies are ready.
    return newInstance(catalogRepositoryProvider.get(), libraryRepositoryProvider.get(), connectivityMonitorProvider.get());
  }

  public static HomeViewModel_Factory create(
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider) {
    return new HomeViewModel_Factory(catalogRepositoryProvider, libraryRepositoryProvider, connectivityMonitorProvider);
  }

  /**
   * Takes the dependencies directly, for callers that already hold them and do not need the
   * providers.
   */
  public static HomeViewModel newInstance(CatalogRepository catalogRepository,
      LibraryRepository libraryRepository, ConnectivityMonitor connectivityMonitor) {
    return new HomeViewModel(catalogRepository, libraryRepository, connectivityMonitor);
  }
}
