/*
 * Stores resource roots per module in a concurrent map: setResourceRoots replaces a module's whole
 * map, and getResourceRoots hands that same map back.
 */
package com.jetbrains.python.resourceRoots;

import com.intellij.openapi.module.Module;
import com.intellij.util.containers.MultiMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each module's saved resource roots (content-entry URL to root URLs) while the program runs.
 */
public class ModuleResourceRootProvider extends ResourceRootProvider {
  private final Map<Module, MultiMap<String, String>> savedRoots = new ConcurrentHashMap<>();

  @Override
  protected MultiMap<String, String> getResourceRoots(Module module) {
    // A module never saved gets a fresh empty map that is not stored, so edits to it count only
    // once passed to setResourceRoots; a null module throws, as ConcurrentHashMap rejects null
    // keys.
    return savedRoots.getOrDefault(module, new MultiMap<>());
  }

  @Override
  protected void setResourceRoots(MultiMap<String, String> urls, Module module) {
    savedRoots.put(module, urls);
  }
}
