// Stand-in of the host: a listener of file pointer changes.
package com.intellij.openapi.vfs.pointers;

/**
 * Declares no callbacks, unlike the platform's listener.
 */
public interface VirtualFilePointerListener {
}
