// Stand-in of the host: the parent of file pointers.
package com.intellij.openapi;

/**
 * Declares no dispose method, unlike the platform's interface.
 */
public interface Disposable {
}
