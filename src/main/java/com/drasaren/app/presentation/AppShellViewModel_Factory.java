/*
 * Builds AppShellViewModel from eight injected dependencies held as providers. get() fetches all
 * eight in constructor order and hands them to newInstance, which calls the constructor. Nothing
 * is cached, so every get() yields a new view model and asks each provider again.
 */
package com.drasaren.app.presentation;

import com.drasaren.app.core.ConnectivityMonitor;
import com.drasaren.app.core.update.AppUpdateInstaller;
import com.drasaren.app.data.local.SessionStore;
import com.drasaren.app.data.repository.AccountRepository;
import com.drasaren.app.data.repository.AppReviewRepository;
import com.drasaren.app.data.repository.AppUpdateRepository;
import com.drasaren.app.data.repository.AuthRepository;
import com.drasaren.app.data.repository.LibraryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppShellViewModel_Factory implements Factory<AppShellViewModel> {
  /**
   * Each field holds a provider rather than an instance, so dependencies are resolved only when
   * get() runs, not when this factory is built.
   */
  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<LibraryRepository> libraryRepositoryProvider;

  private final Provider<AppReviewRepository> appReviewRepositoryProvider;

  private final Provider<AppUpdateRepository> appUpdateRepositoryProvider;

  private final Provider<AppUpdateInstaller> appUpdateInstallerProvider;

  private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

  public AppShellViewModel_Factory(Provider<SessionStore> sessionStoreProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<AppReviewRepository> appReviewRepositoryProvider,
      Provider<AppUpdateRepository> appUpdateRepositoryProvider,
      Provider<AppUpdateInstaller> appUpdateInstallerProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider) {
    // The constructor only stores the providers and calls none of them, so building this factory
    // creates no repositories.
    this.sessionStoreProvider = sessionStoreProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.libraryRepositoryProvider = libraryRepositoryProvider;
    this.appReviewRepositoryProvider = appReviewRepositoryProvider;
    this.appUpdateRepositoryProvider = appUpdateRepositoryProvider;
    this.appUpdateInstallerProvider = appUpdateInstallerProvider;
    this.connectivityMonitorProvider = connectivityMonitorProvider;
  }

  @Override
  public AppShellViewModel get() {
    // The eight get() calls run left to right, as Java evaluates arguments, so a provider that
    // throws stops the ones after it from being called and no view model is built.
    return newInstance(sessionStoreProvider.get(), accountRepositoryProvider.get(), authRepositoryProvider.get(), libraryRepositoryProvider.get(), appReviewRepositoryProvider.get(), appUpdateRepositoryProvider.get(), appUpdateInstallerProvider.get(), connectivityMonitorProvider.get());
  }

  /**
   * create() wraps the constructor and adds no checks; a null provider is stored as is and fails
   * with NullPointerException only when get() calls it.
   */
  public static AppShellViewModel_Factory create(Provider<SessionStore> sessionStoreProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<AppReviewRepository> appReviewRepositoryProvider,
      Provider<AppUpdateRepository> appUpdateRepositoryProvider,
      Provider<AppUpdateInstaller> appUpdateInstallerProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider) {
    return new AppShellViewModel_Factory(sessionStoreProvider, accountRepositoryProvider, authRepositoryProvider, libraryRepositoryProvider, appReviewRepositoryProvider, appUpdateRepositoryProvider, appUpdateInstallerProvider, connectivityMonitorProvider);
  }

  /**
   * newInstance skips the providers, so a caller that already holds the eight dependencies can
   * build the view model directly; the argument order must match the AppShellViewModel
   * constructor.
   */
  public static AppShellViewModel newInstance(SessionStore sessionStore,
      AccountRepository accountRepository, AuthRepository authRepository,
      LibraryRepository libraryRepository, AppReviewRepository appReviewRepository,
      AppUpdateRepository appUpdateRepository, AppUpdateInstaller appUpdateInstaller,
      ConnectivityMonitor connectivityMonitor) {
    return new AppShellViewModel(sessionStore, accountRepository, authRepository, libraryRepository, appReviewRepository, appUpdateRepository, appUpdateInstaller, connectivityMonitor);
  }
}
