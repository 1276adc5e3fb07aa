// Stand-in of the host: the key strokes of an action.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public class CustomShortcutSet {
  private final KeyStroke[] keyStrokes;

  public CustomShortcutSet(KeyStroke... keyStrokes) {
    this.keyStrokes = keyStrokes.clone();
  }

  public KeyStroke[] getKeyStrokes() {
    return keyStrokes.clone();
  }
}
