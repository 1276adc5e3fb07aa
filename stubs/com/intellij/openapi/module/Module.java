// Stand-in of the host: a module; the project calls no member of it.
package com.intellij.openapi.module;

/**
 * A class here; the platform's Module is an interface.
 */
public class Module {
}
