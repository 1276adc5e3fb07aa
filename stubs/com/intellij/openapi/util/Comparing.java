// Stand-in of the host: comparison helpers.
package com.intellij.openapi.util;

import com.google.common.collect.HashMultiset;

import java.util.Collection;

public final class Comparing {
  private Comparing() {
  }

  public static <T> boolean haveEqualElements(Collection<? extends T> a, Collection<? extends T> b) {
    return HashMultiset.create(a).equals(HashMultiset.create(b));
  }
}
