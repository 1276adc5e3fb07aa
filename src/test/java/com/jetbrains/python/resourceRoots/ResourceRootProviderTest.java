/*
 * Tests the first registered resource-root provider through its save, reset, edit and apply cycle,
 * with an editor that shows one content entry. The tests write saved roots directly through the
 * protected accessors and compare the editor's roots as URLs in order. They also check the
 * module-wide path list, the shortcut and the group colour.
 */
package com.jetbrains.python.resourceRoots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.python.module.PyContentEntriesEditor;
import com.jetbrains.python.module.PyRootTypeProvider;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Set;

import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

class ResourceRootProviderTest {
  private static final String SITE = "file:///home/me/site";
  private static final String OTHER = "file:///home/me/other";
  /**
   * The stub extension point caches its list in a static field, so every test instance shares this
   * provider object; the fresh Module made for each test keeps saved roots apart.
   */
  private final ResourceRootProvider provider = (ResourceRootProvider) PyRootTypeProvider.EP_NAME.getExtensionList().get(0);
  private final Disposable disposable = new Disposable() {
  };
  private final Module module = new Module();
  private final ContentEntry site = new ContentEntry(SITE);

  /**
   * Reads the module's saved map, adds one root and writes the map back, so the addition is kept
   * even when the map read was not one the provider stores.
   */
  private void save(String entryUrl, String rootUrl) {
    MultiMap<String, String> saved = provider.getResourceRoots(module);
    saved.putValue(entryUrl, rootUrl);
    provider.setResourceRoots(saved, module);
  }

  /**
   * Adds a root under the shown entry in the editor's state only; nothing is saved until apply.
   */
  private void mark(String rootUrl) {
    provider.getRoots().putValue(site, VirtualFilePointerManager.getInstance().create(rootUrl, disposable, null));
  }

  /**
   * Lists the URLs under site in the order they were added.
   */
  private List<String> loadedUrls() {
    return provider.getRoots().get(site).stream().map(VirtualFilePointer::getUrl).toList();
  }

  @Test
  void resetLoadsSavedRootsOfShownEntriesOnly() {
    save(SITE, SITE + "/static");
    save(OTHER, OTHER + "/static");
    provider.reset(disposable, new PyContentEntriesEditor(site), module);
    // Only the shown entry becomes a key; Set.of(site) matches that very object, since
    // ContentEntry here has no equals.
    assertEquals(Set.of(site), provider.getRoots().keySet());
    // OTHER's saved root is left out because the editor does not show OTHER.
    assertEquals(List.of(SITE + "/static"), loadedUrls());
  }

  @Test
  void isModifiedTellsOtherRootsAndOtherEntries() {
    save(SITE, SITE + "/static");
    provider.reset(disposable, new PyContentEntriesEditor(site), module);
    // Right after reset, the editor's roots equal the saved ones.
    assertFalse(provider.isModified(module));
    mark(SITE + "/assets");
    assertTrue(provider.isModified(module));
    provider.getRoots().clear();
    // Emptying the editor still differs from the one saved root, so it counts as modified.
    assertTrue(provider.isModified(module));
    // Expects Alt+R as the first key stroke of the shortcut.
    assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK), provider.getShortcut().getKeyStrokes()[0]);
  }

  @Test
  void applySavesTheEditorsRoots() {
    provider.reset(disposable, new PyContentEntriesEditor(site), module);
    mark(SITE + "/static");
    mark(SITE + "/assets");
    provider.apply(module);
    provider.reset(disposable, new PyContentEntriesEditor(site), module);
    // Both roots come back in the order they were marked, so apply keeps that order.
    assertEquals(List.of(SITE + "/static", SITE + "/assets"), loadedUrls());
    // What reset loaded equals what apply saved, so nothing counts as modified.
    assertFalse(provider.isModified(module));
  }

  @Test
  void getAllResourceRootsListsThePathsOfEveryEntry() {
    save(SITE, SITE + "/static");
    save(OTHER, OTHER + "/res");
    assertEquals(Set.of("/home/me/site/static", "/home/me/other/res"), ResourceRootProvider.getAllResourceRoots(module));
  }

  @Test
  void groupColourIsTheResourceRootColour() {
    // The mask drops the alpha byte of getRGB, leaving 0xCE7E03.
    assertEquals(0xCE7E03, provider.getRootsGroupColor().getRGB() & 0xFFFFFF);
  }
}
