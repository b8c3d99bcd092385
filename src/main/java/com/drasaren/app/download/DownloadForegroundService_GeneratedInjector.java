/*
 * Declares the call through which a component injects a DownloadForegroundService's fields.
 */
package com.drasaren.app.download;

public interface DownloadForegroundService_GeneratedInjector {
  void injectDownloadForegroundService(DownloadForegroundService downloadForegroundService);
}
