// Stand-in of the host's annotation: a plain marker.
package org.jetbrains.annotations;

public @interface NonNls {
}
