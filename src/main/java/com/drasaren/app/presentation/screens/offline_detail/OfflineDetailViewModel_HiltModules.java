/*
 * Registers OfflineDetailViewModel with Hilt through two Dagger modules. BindsModule, in
 * ViewModelComponent, puts the ViewModel into the ViewModel map under its class key. KeyModule, in
 * ActivityRetainedComponent, adds that class key to the key set, which can be read before any
 * ViewModelComponent is created.
 */
package com.drasaren.app.presentation.screens.offline_detail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OfflineDetailViewModel_HiltModules {
  /**
   * The private constructor stops instantiation, because the class only holds the nested modules.
   */
  private OfflineDetailViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(OfflineDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(OfflineDetailViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(OfflineDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key in the map entry matters, not this value.
      return true;
    }
  }
}
