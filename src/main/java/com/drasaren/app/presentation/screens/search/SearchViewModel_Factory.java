/*
 * Builds SearchViewModel instances from a CatalogRepository drawn from its provider each time get
 * runs. The static create and newInstance methods wrap the provider and the constructor call.
 */
package com.drasaren.app.presentation.screens.search;

import com.drasaren.app.data.repository.CatalogRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<CatalogRepository> catalogRepositoryProvider;

  public SearchViewModel_Factory(Provider<CatalogRepository> catalogRepositoryProvider) {
    this.catalogRepositoryProvider = catalogRepositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    // The provider is asked on every call, so repository sharing depends on its scope.
    return newInstance(catalogRepositoryProvider.get());
  }

  public static SearchViewModel_Factory create(
      Provider<CatalogRepository> catalogRepositoryProvider) {
    return new SearchViewModel_Factory(catalogRepositoryProvider);
  }

  public static SearchViewModel newInstance(CatalogRepository catalogRepository) {
    return new SearchViewModel(catalogRepository);
  }
}
