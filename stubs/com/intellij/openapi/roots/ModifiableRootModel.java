// Stand-in of the host: a module's editable root model, only passed on.
package com.intellij.openapi.roots;

/**
 * Empty class; the platform's is an interface.
 */
public class ModifiableRootModel {
}
