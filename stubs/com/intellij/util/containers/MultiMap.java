// Stand-in of the host: a map of keys to collections of values.
package com.intellij.util.containers;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;

import java.util.Collection;
import java.util.Set;

public class MultiMap<K, V> {
  /**
   * Keys keep insertion order; the platform's plain MultiMap hashes them.
   */
  private final ListMultimap<K, V> map = MultimapBuilder.linkedHashKeys().arrayListValues().build();

  public void putValue(K key, V value) {
    map.put(key, value);
  }

  public void put(K key, Collection<? extends V> values) {
    map.replaceValues(key, values);
  }

  public Collection<V> get(K key) {
    return map.get(key);
  }

  public Set<K> keySet() {
    return map.keySet();
  }

  public Collection<V> values() {
    return map.values();
  }

  public void clear() {
    map.clear();
  }
}
