/*
 * Maps a channel index to a file named after that index inside a per-account folder under the app
 * files directory, and can open or delete that file. Both open and delete call getCacheDir with
 * false, so neither creates the folder.
 */
package app.network;

import app.core.App2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@Deprecated
public final class LegacyFileCache {

  LegacyFileCache() {
  }

  private static File getCacheDir(boolean ensureExists) {
    final App2 app = App2.getInstance();
    final File cacheDir = new File(
        app.getContext().getFilesDir(),
        app.getAccount().getId() + ""
    );
    // When asked to ensure the folder, a missing one is created, and a plain file occupying its
    // path is deleted and replaced by a directory.
    if (ensureExists) {
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      } else if (!cacheDir.isDirectory()) {
        cacheDir.delete();
        cacheDir.mkdirs();
      }
    }
    return cacheDir;
  }

  private File getFile(boolean ensureExists, byte index) {
    final File dir = getCacheDir(ensureExists);
    return new File(dir, String.valueOf(index));
  }

  InputStream open(byte index) throws Throwable {
    final File file = getFile(false, index);
    if (file.exists() && file.isFile()) {
      return new FileInputStream(file);
    }
    return null;
  }

  void delete(byte index) {
    final File file = getFile(false, index);
    if (file.exists() && file.isFile()) {
      file.delete();
    }
  }
}
