/*
 * Registers PlayerViewModel with Hilt through two Dagger modules. BindsModule, in
 * ViewModelComponent, adds the ViewModel to the ViewModel map under its class key. KeyModule, in
 * ActivityRetainedComponent, adds that key to the key set so the class is listed as injectable.
 */
package com.drasaren.app.presentation.screens.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlayerViewModel_HiltModules {
  /**
   * The private constructor keeps this class a holder for the nested modules only.
   */
  private PlayerViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PlayerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PlayerViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PlayerViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key of this map entry is used, not the true value.
      return true;
    }
  }
}
