/*
 * Builds SettingsViewModel instances from an AccountRepository obtained from its provider on each
 * get. The static create method wraps the provider, and the static newInstance method holds the
 * constructor call.
 */
package com.drasaren.app.presentation.screens.settings;

import com.drasaren.app.data.repository.AccountRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  public SettingsViewModel_Factory(Provider<AccountRepository> accountRepositoryProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // A fresh view model is built per call, while the repository instance depends on how its
    // provider is scoped.
    return newInstance(accountRepositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<AccountRepository> accountRepositoryProvider) {
    return new SettingsViewModel_Factory(accountRepositoryProvider);
  }

  public static SettingsViewModel newInstance(AccountRepository accountRepository) {
    return new SettingsViewModel(accountRepository);
  }
}
