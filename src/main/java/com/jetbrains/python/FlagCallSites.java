/*
 * Links invokedynamic call sites to static readers and writers of one shared map from a value's
 * name to an int. Booleans are stored there as 1 or 0, so flags and counters share the same
 * storage.
 */
package com.jetbrains.python;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bootstrap of the call sites that read and store a named flag or counter: the first {@code long} of a site names
 * the value, the second is the caller's key. A value never stored reads {@code false} or {@code 0}.
 */
public final class FlagCallSites {
  /**
   * Shared by every call site linked here, across threads.
   */
  private static final Map<Long, Integer> values = new ConcurrentHashMap<>();

  private FlagCallSites() {
  }

  public static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
    throws ReflectiveOperationException {
    // Chosen by return type alone: boolean goes to readFlag, int to readCounter, anything else to
    // store. findStatic then needs the exact parameter types, so (int,long,long)void picks the int
    // store, and an unmatched shape throws at link time.
    String target = type.returnType() == boolean.class ? "readFlag" : type.returnType() == int.class ? "readCounter" : "store";
    // Looks up with this class's own lookup, not the caller's, so the private targets are
    // reachable; a ConstantCallSite keeps this target for good.
    return new ConstantCallSite(MethodHandles.lookup().findStatic(FlagCallSites.class, target, type));
  }

  private static boolean readFlag(long name, long key) {
    // Any nonzero stored int reads as true, e.g. a counter of 5.
    return readCounter(name, key) != 0;
  }

  private static int readCounter(long name, long key) {
    // Gives the int stored under the name, or 0 if none was stored.
    return values.getOrDefault(name, 0);
  }

  private static void store(boolean value, long name, long key) {
    // true is kept as 1 and false as 0, in the same map as counters, so a flag and a counter under
    // one name are the same value.
    store(value ? 1 : 0, name, key);
  }

  private static void store(int value, long name, long key) {
    values.put(name, value);
  }
}
