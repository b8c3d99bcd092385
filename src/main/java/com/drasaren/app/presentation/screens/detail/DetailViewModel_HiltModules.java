package com.drasaren.app.presentation.screens.detail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DetailViewModel_HiltModules {
  private DetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts DetailViewModel into the ViewModel map under its class, so a lookup by class resolves
     * it.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DetailViewModel.class)
    public abstract ViewModel binds(DetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marks the DetailViewModel key as present. The value is always true and carries nothing else.
     */
    @Provides
    @IntoMap
    @LazyClassKey(DetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
