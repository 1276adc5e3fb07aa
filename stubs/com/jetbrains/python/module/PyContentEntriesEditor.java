// Stand-in of the host: the module editor, showing a module's content entries.
package com.jetbrains.python.module;

import com.intellij.openapi.roots.ContentEntry;

public class PyContentEntriesEditor {
  private final ContentEntry[] contentEntries;

  public PyContentEntriesEditor(ContentEntry... contentEntries) {
    this.contentEntries = contentEntries.clone();
  }

  public ContentEntry[] getContentEntries() {
    return contentEntries.clone();
  }
}
