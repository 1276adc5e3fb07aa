// Stand-in of the host: a colour with a regular and a dark variant; it shows the regular one.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
  public JBColor(int regular, int dark) {
    super(regular);
  }
}
