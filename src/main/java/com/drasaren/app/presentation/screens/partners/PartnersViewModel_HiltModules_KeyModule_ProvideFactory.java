/*
 * Wraps PartnersViewModel_HiltModules.KeyModule.provide() in a Dagger Factory<Boolean>. get() and
 * the static provide() both return that method's result. create() always returns the same
 * instance.
 */
package com.drasaren.app.presentation.screens.partners;

import dagger.internal.Factory;

public final class PartnersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PartnersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PartnersViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built on the first access to create(), through the JVM's lazy, thread-safe
   * initialisation of the holder class.
   */
  private static final class InstanceHolder {
    private static final PartnersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PartnersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
