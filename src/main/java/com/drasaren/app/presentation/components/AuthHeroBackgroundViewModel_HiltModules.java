/*
 * Registers AuthHeroBackgroundViewModel with Hilt's view model lookup in two parts. BindsModule,
 * installed in the ViewModelComponent, puts the view model into a map of ViewModel keyed lazily by
 * class. KeyModule, installed in the ActivityRetainedComponent, adds a true entry under the same
 * class key to the key set.
 */
package com.drasaren.app.presentation.components;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthHeroBackgroundViewModel_HiltModules {
  private AuthHeroBackgroundViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binding the view model to its ViewModel supertype builds nothing here; the instance comes
     * from its own factory.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AuthHeroBackgroundViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AuthHeroBackgroundViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true; the class key of the entry is what gets registered.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AuthHeroBackgroundViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
