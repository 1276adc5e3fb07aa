// Stand-in of the host: makes file pointers.
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.Disposable;

public class VirtualFilePointerManager {
  private static final VirtualFilePointerManager INSTANCE = new VirtualFilePointerManager();

  public static VirtualFilePointerManager getInstance() {
    return INSTANCE;
  }

  public VirtualFilePointer create(String url, Disposable parent, VirtualFilePointerListener listener) {
    // Parent and listener are ignored, unlike the platform's.
    return () -> url;
  }
}
