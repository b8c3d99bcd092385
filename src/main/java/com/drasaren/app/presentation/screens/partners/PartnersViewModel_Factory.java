/*
 * Builds PartnersViewModel instances for Dagger. get() reads the single PartnersRepository
 * provider and passes the value to newInstance, which calls the constructor. create() is the
 * static way to build the factory.
 */
package com.drasaren.app.presentation.screens.partners;

import com.drasaren.app.data.repository.PartnersRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PartnersViewModel_Factory implements Factory<PartnersViewModel> {
  private final Provider<PartnersRepository> partnersRepositoryProvider;

  public PartnersViewModel_Factory(Provider<PartnersRepository> partnersRepositoryProvider) {
    this.partnersRepositoryProvider = partnersRepositoryProvider;
  }

  @Override
  public PartnersViewModel get() {
    // The provider is read on each get(), not once in the constructor.
    return newInstance(partnersRepositoryProvider.get());
  }

  public static PartnersViewModel_Factory create(
      Provider<PartnersRepository> partnersRepositoryProvider) {
    return new PartnersViewModel_Factory(partnersRepositoryProvider);
  }

  /**
   * Takes the repository directly, for callers that do not use providers.
   */
  public static PartnersViewModel newInstance(PartnersRepository partnersRepository) {
    return new PartnersViewModel(partnersRepository);
  }
}
