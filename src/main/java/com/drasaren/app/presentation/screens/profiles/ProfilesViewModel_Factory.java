/*
 * Builds ProfilesViewModel instances for the injection graph, taking a ProfileRepository and an
 * AccountRepository from their providers each time get runs. The static create method wraps the
 * two providers into a factory. The static newInstance method holds the one constructor call, so
 * both paths build the view model the same way.
 */
package com.drasaren.app.presentation.screens.profiles;

import com.drasaren.app.data.repository.AccountRepository;
import com.drasaren.app.data.repository.ProfileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfilesViewModel_Factory implements Factory<ProfilesViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  public ProfilesViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
  }

  @Override
  public ProfilesViewModel get() {
    // Both providers are queried on every call. Whether the repositories are shared or fresh
    // therefore depends on how those providers are scoped, not on this factory.
    return newInstance(profileRepositoryProvider.get(), accountRepositoryProvider.get());
  }

  public static ProfilesViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider) {
    return new ProfilesViewModel_Factory(profileRepositoryProvider, accountRepositoryProvider);
  }

  public static ProfilesViewModel newInstance(ProfileRepository profileRepository,
      AccountRepository accountRepository) {
    return new ProfilesViewModel(profileRepository, accountRepository);
  }
}
