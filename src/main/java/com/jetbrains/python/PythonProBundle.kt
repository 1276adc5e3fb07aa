package com.jetbrains.python

import org.jetbrains.annotations.NonNls

/**
 * Resource bundle base name, resolved on the classpath as messages/PythonProBundle.properties.
 */
@NonNls
private const val BUNDLE: String = "messages.PythonProBundle"
