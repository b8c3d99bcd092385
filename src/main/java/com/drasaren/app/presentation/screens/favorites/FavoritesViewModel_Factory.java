/*
 * Builds FavoritesViewModel objects from a LibraryRepository provider. get() asks the provider for
 * a repository on each call and passes it through newInstance to the constructor, while create
 * wraps a provider in a new factory.
 */
package com.drasaren.app.presentation.screens.favorites;

import com.drasaren.app.data.repository.LibraryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FavoritesViewModel_Factory implements Factory<FavoritesViewModel> {
  private final Provider<LibraryRepository> libraryRepositoryProvider;

  public FavoritesViewModel_Factory(Provider<LibraryRepository> libraryRepositoryProvider) {
    this.libraryRepositoryProvider = libraryRepositoryProvider;
  }

  @Override
  public FavoritesViewModel get() {
    // A fresh view model is returned each time get() runs.
    return newInstance(libraryRepositoryProvider.get());
  }

  public static FavoritesViewModel_Factory create(
      Provider<LibraryRepository> libraryRepositoryProvider) {
    return new FavoritesViewModel_Factory(libraryRepositoryProvider);
  }

  public static FavoritesViewModel newInstance(LibraryRepository libraryRepository) {
    return new FavoritesViewModel(libraryRepository);
  }
}
