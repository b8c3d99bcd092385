/*
 * Builds PlayerViewModel instances for Dagger from five providers. Four are repositories:
 * playback, catalog, library and download. The fifth is a SavedStateHandle. Each get() reads every
 * provider once and passes the values to newInstance, which calls the PlayerViewModel constructor
 * in the same order. create() and the public constructor both build a factory over the same
 * providers.
 */
package com.drasaren.app.presentation.screens.player;

import androidx.lifecycle.SavedStateHandle;

import com.drasaren.app.data.repository.CatalogRepository;
import com.drasaren.app.data.repository.DownloadRepository;
import com.drasaren.app.data.repository.LibraryRepository;
import com.drasaren.app.data.repository.PlaybackRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  private final Provider<PlaybackRepository> playbackRepositoryProvider;

  private final Provider<CatalogRepository> catalogRepositoryProvider;

  private final Provider<LibraryRepository> libraryRepositoryProvider;

  private final Provider<DownloadRepository> downloadRepositoryProvider;

  /**
   * SavedStateHandle is bound by Hilt in ViewModelComponent, so this factory can only be resolved
   * inside that component.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public PlayerViewModel_Factory(Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.playbackRepositoryProvider = playbackRepositoryProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.libraryRepositoryProvider = libraryRepositoryProvider;
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public PlayerViewModel get() {
    // Argument order must match the PlayerViewModel constructor: playback, catalog, library,
    // download, saved state. Swapping two arguments of the same type would compile but pass the
    // wrong dependencies.
    return newInstance(playbackRepositoryProvider.get(), catalogRepositoryProvider.get(), libraryRepositoryProvider.get(), downloadRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static PlayerViewModel_Factory create(
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new PlayerViewModel_Factory(playbackRepositoryProvider, catalogRepositoryProvider, libraryRepositoryProvider, downloadRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Takes already resolved dependencies and skips the providers.
   */
  public static PlayerViewModel newInstance(PlaybackRepository playbackRepository,
      CatalogRepository catalogRepository, LibraryRepository libraryRepository,
      DownloadRepository downloadRepository, SavedStateHandle savedStateHandle) {
    return new PlayerViewModel(playbackRepository, catalogRepository, libraryRepository, downloadRepository, savedStateHandle);
  }
}
