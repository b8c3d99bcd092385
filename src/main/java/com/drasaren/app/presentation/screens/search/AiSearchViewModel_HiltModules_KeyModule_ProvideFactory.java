/*
 * Supplies true for AiSearchViewModel's key-set entry by calling KeyModule.provide, through one
 * shared factory instance.
 */
package com.drasaren.app.presentation.screens.search;

import dagger.internal.Factory;

public final class AiSearchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AiSearchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AiSearchViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holds the single factory, created lazily on the first create call.
   */
  private static final class InstanceHolder {
    private static final AiSearchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AiSearchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
