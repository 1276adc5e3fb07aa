/*
 * Runs every registered root-type provider through one load, edit, apply and reload cycle against
 * a single content entry, printing what each step reports. For each provider, a new editor showing
 * that entry is passed to reset. The folder arguments are then added as pointers to the provider's
 * roots, and isModified is checked before and after apply. A second reset uses a fresh editor. The
 * module and the disposable are shared by all providers, so the closing getAllResourceRoots call
 * sees whatever every provider applied.
 */
package com.jetbrains.python.resourceRoots.example;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager;
import com.jetbrains.python.module.PyContentEntriesEditor;
import com.jetbrains.python.module.PyRootTypeProvider;
import com.jetbrains.python.resourceRoots.ResourceRootProvider;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;

/**
 * Plays the host's part: the module settings editor with one content entry, marking the given folders as roots.
 * Arguments: a content-root URL, then the URLs of folders to mark as resource roots.
 */
public final class ResourceRootsExample {
  /**
   * Needs at least the content-root argument, or args[0] throws ArrayIndexOutOfBoundsException;
   * with only that one argument, no folder is marked.
   */
  public static void main(String[] args) {
    Module module = new Module();
    ContentEntry entry = new ContentEntry(args[0]);
    // Parent of every pointer made here; main never disposes it.
    Disposable disposable = new Disposable() {
    };
    for (PyRootTypeProvider provider : PyRootTypeProvider.EP_NAME.getExtensionList()) {
      PyContentEntriesEditor editor = new PyContentEntriesEditor(entry);
      provider.reset(disposable, editor, module);
      System.out.println("loaded: " + urls(provider));
      for (String folder : Arrays.asList(args).subList(1, args.length)) {
        provider.getRoots().putValue(entry, VirtualFilePointerManager.getInstance().create(folder, disposable, null));
      }
      System.out.println("modified: " + provider.isModified(module));
      provider.apply(module);
      System.out.println("modified after apply: " + provider.isModified(module));
      // Reset into a new editor, so the printed list is what reset reads back after apply rather
      // than the first editor's own objects.
      provider.reset(disposable, new PyContentEntriesEditor(entry), module);
      System.out.println("loaded in a new editor: " + urls(provider));
      System.out.println("shortcut: " + Arrays.toString(provider.getShortcut().getKeyStrokes()));
      // getRGB carries the alpha in its top byte, so the mask keeps only red, green and blue, and
      // %06X pads to six hex digits, e.g. 0xFFCE7E03 prints #CE7E03.
      System.out.printf("group colour: #%06X%n", provider.getRootsGroupColor().getRGB() & 0xFFFFFF);
      // The tree and root model are built only to create the action; just its class name is
      // printed.
      System.out.println("editing action: "
                         + provider.createRootEntryEditingAction(new JTree(), disposable, editor, new ModifiableRootModel())
                           .getClass().getName());
    }
    System.out.println("all resource roots: " + ResourceRootProvider.getAllResourceRoots(module));
  }

  /**
   * Collects the URLs under every entry in the provider's roots; here there is only the one entry.
   */
  private static List<String> urls(PyRootTypeProvider provider) {
    return provider.getRoots().values().stream().map(VirtualFilePointer::getUrl).toList();
  }
}
