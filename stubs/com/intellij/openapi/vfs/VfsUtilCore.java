// Stand-in of the host: file URL helpers.
package com.intellij.openapi.vfs;

public final class VfsUtilCore {
  private VfsUtilCore() {
  }

  /**
   * Null throws here, unlike the platform's version.
   */
  public static String urlToPath(String url) {
    int separator = url.indexOf("://");
    return separator < 0 ? url : url.substring(separator + "://".length());
  }
}
