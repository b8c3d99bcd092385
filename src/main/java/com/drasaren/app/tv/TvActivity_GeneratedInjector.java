/*
 * Declares a single method through which implementers receive a TvActivity instance.
 */
package com.drasaren.app.tv;

public interface TvActivity_GeneratedInjector {
  void injectTvActivity(TvActivity tvActivity);
}
