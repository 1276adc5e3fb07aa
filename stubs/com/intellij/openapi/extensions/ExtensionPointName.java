// Stand-in of the host: an extension point; its extensions are registered for java.util.ServiceLoader.
package com.intellij.openapi.extensions;

import java.util.List;
import java.util.ServiceLoader;

public class ExtensionPointName<T> {
  private final Class<T> type;
  private List<T> extensions;

  /**
   * Keyed by class; the platform's takes a name.
   */
  public ExtensionPointName(Class<T> type) {
    this.type = type;
  }

  public synchronized List<T> getExtensionList() {
    if (extensions == null) {
      extensions = ServiceLoader.load(type).stream().map(ServiceLoader.Provider::get).toList();
    }
    return extensions;
  }
}
