// Stand-in of the host: the base of the root types that the module editor shows.
package com.jetbrains.python.module;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.actions.ContentEntryEditingAction;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointerListener;
import com.intellij.util.containers.MultiMap;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JTree;

public abstract class PyRootTypeProvider {
  public static final ExtensionPointName<PyRootTypeProvider> EP_NAME = new ExtensionPointName<>(PyRootTypeProvider.class);
  protected static final VirtualFilePointerListener DUMMY_LISTENER = new VirtualFilePointerListener() {
  };

  public abstract void reset(Disposable disposable, PyContentEntriesEditor editor, Module module);

  public abstract void apply(Module module);

  public abstract CustomShortcutSet getShortcut();

  public abstract boolean isModified(Module module);

  public abstract MultiMap<ContentEntry, VirtualFilePointer> getRoots();

  public abstract Icon getIcon();

  public abstract String getName();

  public abstract String getDescription();

  public abstract String getRootsGroupTitle();

  public abstract Color getRootsGroupColor();

  public abstract ContentEntryEditingAction createRootEntryEditingAction(JTree tree, Disposable parentDisposable,
                                                                         PyContentEntriesEditor editor,
                                                                         ModifiableRootModel model);

  public static class RootEntryEditingAction extends ContentEntryEditingAction {
    /**
     * Empty body: this action keeps none of its arguments and marks nothing, unlike the
     * platform's, which toggles the provider's root for the selected folders.
     */
    public RootEntryEditingAction(PyRootTypeProvider provider, JTree tree, Disposable parentDisposable,
                                  PyContentEntriesEditor editor, ModifiableRootModel model) {
    }
  }
}
