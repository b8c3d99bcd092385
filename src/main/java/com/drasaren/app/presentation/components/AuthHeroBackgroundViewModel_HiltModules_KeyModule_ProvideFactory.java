/*
 * Exposes KeyModule.provide from AuthHeroBackgroundViewModel_HiltModules as a Factory of Boolean.
 * get and provide both delegate to it, so every result is true, and create returns one shared
 * instance held in a nested class.
 */
package com.drasaren.app.presentation.components;

import dagger.internal.Factory;

public final class AuthHeroBackgroundViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AuthHeroBackgroundViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AuthHeroBackgroundViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder is loaded on the first create call, so the single instance is made once, on first
   * use, under the JVM's class initialization locking.
   */
  private static final class InstanceHolder {
    private static final AuthHeroBackgroundViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AuthHeroBackgroundViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
