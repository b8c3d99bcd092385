package com.drasaren.app.presentation.screens.partners;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PartnersViewModel_HiltModules {
  private PartnersViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds PartnersViewModel to the ViewModel map under its class key, so a lookup by that class
     * builds it here.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PartnersViewModel.class)
    public abstract ViewModel binds(PartnersViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the presence of this key matters. The value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PartnersViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
