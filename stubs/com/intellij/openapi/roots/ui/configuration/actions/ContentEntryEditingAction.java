// Stand-in of the host: the base of the module editor's editing actions.
package com.intellij.openapi.roots.ui.configuration.actions;

/**
 * Extends no action class, unlike the platform's.
 */
public class ContentEntryEditingAction {
}
