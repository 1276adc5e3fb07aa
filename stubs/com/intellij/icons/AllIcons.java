// Stand-in of the host: its icons; the art is missing, so a blank 16x16 placeholder.
package com.intellij.icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class AllIcons {
  private AllIcons() {
  }

  public static final class Modules {
    public static final Icon ResourcesRoot = new Icon() {
      // Paints nothing, unlike the real icon, which draws an image.
      @Override
      public void paintIcon(Component component, Graphics graphics, int x, int y) {
      }

      @Override
      public int getIconWidth() {
        return 16;
      }

      @Override
      public int getIconHeight() {
        return 16;
      }
    };

    private Modules() {
    }
  }
}
