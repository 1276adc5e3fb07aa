// Stand-in of the host: a content root of a module.
package com.intellij.openapi.roots;

/**
 * A class here; the platform's is an interface.
 */
public class ContentEntry {
  private final String url;

  public ContentEntry(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
}
