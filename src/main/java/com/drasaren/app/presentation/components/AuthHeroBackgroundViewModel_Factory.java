/*
 * Builds an AuthHeroBackgroundViewModel for the dependency graph: the factory keeps one
 * CatalogRepository provider, and each get() asks it for a repository and hands that to
 * newInstance, which runs the view model constructor.
 */
package com.drasaren.app.presentation.components;

import com.drasaren.app.data.repository.CatalogRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthHeroBackgroundViewModel_Factory implements Factory<AuthHeroBackgroundViewModel> {
  private final Provider<CatalogRepository> catalogRepositoryProvider;

  public AuthHeroBackgroundViewModel_Factory(
      Provider<CatalogRepository> catalogRepositoryProvider) {
    this.catalogRepositoryProvider = catalogRepositoryProvider;
  }

  @Override
  public AuthHeroBackgroundViewModel get() {
    // A new view model is built on every call; whether the repository instance is shared depends
    // on the provider given to create.
    return newInstance(catalogRepositoryProvider.get());
  }

  public static AuthHeroBackgroundViewModel_Factory create(
      Provider<CatalogRepository> catalogRepositoryProvider) {
    return new AuthHeroBackgroundViewModel_Factory(catalogRepositoryProvider);
  }

  public static AuthHeroBackgroundViewModel newInstance(CatalogRepository catalogRepository) {
    return new AuthHeroBackgroundViewModel(catalogRepository);
  }
}
