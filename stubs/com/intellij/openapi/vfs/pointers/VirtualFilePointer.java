// Stand-in of the host: a pointer to a file by its URL.
package com.intellij.openapi.vfs.pointers;

/**
 * Only the URL; the platform's pointer also resolves the file.
 */
public interface VirtualFilePointer {
  String getUrl();
}
