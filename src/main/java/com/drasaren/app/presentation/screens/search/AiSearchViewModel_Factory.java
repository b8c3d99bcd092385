/*
 * Builds AiSearchViewModel instances from an AiSearchRepository and a CatalogRepository taken from
 * their providers on each get. The static create method pairs the two providers into a factory.
 * The static newInstance method keeps the constructor call in one place for both get and direct
 * callers.
 */
package com.drasaren.app.presentation.screens.search;

import com.drasaren.app.data.repository.AiSearchRepository;
import com.drasaren.app.data.repository.CatalogRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AiSearchViewModel_Factory implements Factory<AiSearchViewModel> {
  private final Provider<AiSearchRepository> aiSearchRepositoryProvider;

  private final Provider<CatalogRepository> catalogRepositoryProvider;

  public AiSearchViewModel_Factory(Provider<AiSearchRepository> aiSearchRepositoryProvider,
      Provider<CatalogRepository> catalogRepositoryProvider) {
    this.aiSearchRepositoryProvider = aiSearchRepositoryProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
  }

  @Override
  public AiSearchViewModel get() {
    // Argument order must match the AiSearchViewModel constructor: the AI search repository first,
    // then the catalog repository.
    return newInstance(aiSearchRepositoryProvider.get(), catalogRepositoryProvider.get());
  }

  public static AiSearchViewModel_Factory create(
      Provider<AiSearchRepository> aiSearchRepositoryProvider,
      Provider<CatalogRepository> catalogRepositoryProvider) {
    return new AiSearchViewModel_Factory(aiSearchRepositoryProvider, catalogRepositoryProvider);
  }

  public static AiSearchViewModel newInstance(AiSearchRepository aiSearchRepository,
      CatalogRepository catalogRepository) {
    return new AiSearchViewModel(aiSearchRepository, catalogRepository);
  }
}
