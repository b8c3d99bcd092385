/*
 * Builds ResultsSearchViewModel instances from a SavedStateHandle and a CatalogRepository, each
 * read from its provider whenever get runs. The static create method wraps the providers into a
 * factory. The static newInstance method holds the single constructor call that get also uses.
 */
package com.drasaren.app.presentation.screens.results;

import androidx.lifecycle.SavedStateHandle;

import com.drasaren.app.data.repository.CatalogRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResultsSearchViewModel_Factory implements Factory<ResultsSearchViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<CatalogRepository> catalogRepositoryProvider;

  public ResultsSearchViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<CatalogRepository> catalogRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
  }

  @Override
  public ResultsSearchViewModel get() {
    // Both providers are read on each call, so every new view model gets whatever handle and
    // repository the providers return at that moment.
    return newInstance(savedStateHandleProvider.get(), catalogRepositoryProvider.get());
  }

  public static ResultsSearchViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<CatalogRepository> catalogRepositoryProvider) {
    return new ResultsSearchViewModel_Factory(savedStateHandleProvider, catalogRepositoryProvider);
  }

  public static ResultsSearchViewModel newInstance(SavedStateHandle savedStateHandle,
      CatalogRepository catalogRepository) {
    return new ResultsSearchViewModel(savedStateHandle, catalogRepository);
  }
}
