package com.drasaren.app.presentation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppShellViewModel_HiltModules {
  private AppShellViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts AppShellViewModel into the ViewModel map under its own class key, so a lookup by that
     * class reaches this binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AppShellViewModel.class)
    public abstract ViewModel binds(AppShellViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds AppShellViewModel.class to a separate boolean map. The value is always true, so only
     * the key's presence matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AppShellViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
