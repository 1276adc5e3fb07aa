/*
 * Resolves a message key from the PythonProBundle resource bundle and fills its placeholders via
 * MessageFormat.
 */
package com.jetbrains.python

import org.jetbrains.annotations.NonNls
import java.text.MessageFormat
import java.util.ResourceBundle

@NonNls
private const val BUNDLE: String = "messages.PythonProBundle"

object PythonProBundle {
  /**
   * An absent key makes getString throw MissingResourceException instead of returning a fallback
   * string.
   */
  @JvmStatic
  fun message(key: String, vararg params: Any): String =
    MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), *params)
}
