/*
 * Registers PartnersViewModel with Hilt through two Dagger modules. BindsModule, in
 * ViewModelComponent, binds the ViewModel into the ViewModel map under its class key. KeyModule,
 * in ActivityRetainedComponent, adds the same key to the key set that lists the ViewModels that
 * can be injected.
 */
package com.drasaren.app.presentation.screens.partners;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PartnersViewModel_HiltModules {
  /**
   * The private constructor keeps this class a holder for the nested modules only.
   */
  private PartnersViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PartnersViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PartnersViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PartnersViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key of this entry is used.
      return true;
    }
  }
}
