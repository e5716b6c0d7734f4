/*
 * Loads and saves one serialized file through libGDX file handles. Reads come from the internal
 * location, or from local storage when no internal file exists, while writes always go to local
 * storage. load() tries the plain name and, when the root cause mentions "Permission denied",
 * numbered variants of it. It then derives the backup and temp names from the last name tried, so
 * load() must run before save() or restoreBackup(). save() writes a temp file, turns the current
 * file into the backup, then moves the temp file into place. When nothing loads, the backup is
 * moved over the file and loaded again.
 */
package cm.common.gdx.serialize;

import cm.common.gdx.Log;
import cm.common.serialize.FileSerializeHelper;
import cm.common.util.io.IOHelper;
import cm.common.util.lang.LangHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GdxInternalFileSerializeHelper extends FileSerializeHelper {
  /**
   * Set only by load(), from the name that load() ended on; null until then.
   */
  private String backupName;
  private String tempName;

  public GdxInternalFileSerializeHelper() {
  }

  public GdxInternalFileSerializeHelper(String fileName, String cryptKey) {
    setFileName(fileName);
    setCryptKey(cryptKey);
  }

  public GdxInternalFileSerializeHelper(String fileName) {
    this(fileName, "");
  }

  @Override
  public boolean load() {
    // on "Permission denied" retry with numbered file names
    String origName = fileName;
    boolean loaded = false;
    // Tries at most ten names, e.g. "data.bin", then "data.bin.1" up to "data.bin.9".
    for (int i = 0; i < 10; i++) {
      try {
        fileName = (i == 0 ? origName : origName + "." + (i));
        FileHandle fileHandle = getFile(fileName);
        // Any attempt that doesn't throw ends the loop, even when the file is absent and loaded
        // stays false.
        loaded = load(fileHandle);
        break;
      } catch (Exception e) {
        e.printStackTrace();
        Throwable rootCause = LangHelper.getRootCause(e);
        // Only a permission failure moves on to the next numbered name; any other exception stops
        // trying.
        if (rootCause != null && rootCause.getMessage() != null && rootCause.getMessage().indexOf("Permission denied") != -1) {
          Log.error("Permission problems reading file " + fileName, e);
          continue;
        }
        break;
      }
    }

    // Uses fileName as the loop left it, so a stop at the third try gives "data.bin.2.backup".
    backupName = fileName + ".backup";
    tempName = fileName + ".tmp";
    return loaded ? loaded : restoreBackup();
  }

  @Deprecated
  private FileHandle getFile(String fileName) {
    // Internal first; local only when no internal file exists.
    FileHandle file = Gdx.files.internal(fileName);
    if (!file.exists()) file = Gdx.files.local(fileName);
    return file;
  }

  /**
   * Turns any exception from loading into a false result.
   */
  public final boolean safeLoad(FileHandle file) {
    try {
      return load(file);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * False without reading when the file is missing; true once load(InputStream) returns without
   * throwing.
   */
  private boolean load(FileHandle file) throws IOException {
    if (file.exists()) {
      InputStream input = file.read();
      input = IOHelper.buffered(input);
      load(input);
      return true;
    }
    return false;
  }

  /**
   * Reports whether the file existed before the delete call, not whether the deletion succeeded.
   */
  private boolean deleteFile(File file) {
    if (file.exists()) {
      file.delete();
      return true;
    }
    return false;
  }

  /**
   * Writes file to local
   */
  @Override
  public void save() {
    // The temp file is written in full before the current file is touched, so a failed write
    // leaves the file and its backup as they were.
    try {
      FileHandle temp = Gdx.files.local(tempName);
      save(IOHelper.bufferedOutput(temp.file()));

      FileHandle backup = Gdx.files.local(backupName);
      FileHandle local = Gdx.files.local(fileName);
      if (local.exists()) {
        local.moveTo(backup);
      } else {
        // On the first save there is no local file, so the read-only internal copy is copied to
        // the backup rather than moved.
        FileHandle internal = Gdx.files.internal(fileName);
        if (internal.exists()) internal.copyTo(backup);
      }
      temp.moveTo(local);
    } catch (Exception e) {
      // Errors are printed and swallowed; callers get no signal that the save failed.
      e.printStackTrace();
    }
  }

  /**
   * @return true if save file is up to date
   */
  @Override
  public boolean isSaveUpToDate() {
    File file = getFile(fileName).file();
    return GdxInternalFileSerializeHelper.this.isSaveUpToDate(file);
  }

  /**
   * @return true if backup file restored
   */
  boolean restoreBackup() {
    // Without a backup there is nothing to restore.
    FileHandle backup = Gdx.files.local(backupName);
    if (!backup.exists()) return false;
    // move backup in place instead of copying it
    FileHandle local = Gdx.files.local(fileName);
    // delete exists file
    deleteFile(local.file());
    // recreate file with backup content
    backup.moveTo(local);
    // Reloads through the full load(), which retries numbered names again and recomputes the
    // backup and temp names.
    return load();
  }

  @Override
  public byte[] readFully() {
    FileHandle fileHandle = getFile(fileName);
    return readFully(fileHandle.file());
  }

  @Override
  public boolean delete() {
    // Reports false without deleting anything.
    return false;
  }
}
