/*
 * Stores FileSerializeHelper data in libGDX local files and keeps a backup copy. load reads the
 * main file, trying numbered alternatives when permission is denied, then records the backup and
 * temp names from the name it settled on. If nothing was read, it falls back to the backup. save
 * writes to the temp file first, then moves the old file to the backup and the temp file into
 * place. load must run before save or delete, since only load sets the backup and temp names.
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

public class GdxFileSerializeHelper extends FileSerializeHelper {

    private String backupName;

    private String tempName;

    public GdxFileSerializeHelper() {
    }

    public GdxFileSerializeHelper(String fileName, String cryptKey) {
        setFileName(fileName);
        setCryptKey(cryptKey);
    }

    public GdxFileSerializeHelper(String fileName) {
        this(fileName, "");
    }

    @Override
    public boolean load() {
        boolean result = false;
        String fileName = this.fileName;
        // Tries the name and then name.1 to name.9, moving on only when the root cause says
        // "Permission denied"; any other exception ends the loop.
        for (int i = 0; i < 10; i++) {
            try {
                // this.fileName is left at the last name tried, so later saves go to that variant;
                // for example, a refused "save.dat" followed by a successful "save.dat.1" keeps
                // "save.dat.1".
                this.fileName = i == 0 ? fileName : (fileName + "." + i);
                result = load(Gdx.files.local(this.fileName));
            } catch (Exception e) {
                e.printStackTrace();
                Throwable rootCause = LangHelper.getRootCause(e);
                if (rootCause != null) {
                    if (rootCause.getMessage() != null) {
                        if (rootCause.getMessage().indexOf("Permission denied") != -1) {
                            Log.error("Permission problems reading file " + this.fileName, e);
                            continue;
                        }
                    }
                }
                break;
            }
            // A missing file is not an exception: load(handle) returns false, and the loop stops
            // at that first name.
            break;
        }
        // Backup and temp names follow the chosen file name, for example "save.dat.1.backup" and
        // "save.dat.1.tmp".
        this.backupName = this.fileName + ".backup";
        this.tempName = this.fileName + ".tmp";
        if (!result) {
            result = restoreBackup();
        }
        return result;
    }

    /**
     * Returns false instead of throwing when reading fails.
     */
    public final boolean safeLoad(FileHandle handle) {
        try {
            return load(handle);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean load(FileHandle handle) throws IOException {
        if (handle.exists()) {
            load(IOHelper.buffered(handle.read()));
            return true;
        }
        return false;
    }

    @Override
    public boolean delete() {
        boolean result = false;
        // True if either the main file or its backup was deleted.
        result = deleteFile(Gdx.files.local(fileName).file());
        if (deleteFile(Gdx.files.local(backupName).file())) {
            result = true;   
        }
        return result;
    }

    private boolean deleteFile(File file) {
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    @Override
    public void save() {
        try {
            FileHandle tempHandle = Gdx.files.local(tempName);
            // Writing to the temp file first leaves the current file untouched if the write fails.
            save(IOHelper.bufferedOutput(tempHandle.file()));
            FileHandle backupHandle = Gdx.files.local(backupName);
            FileHandle targetHandle = Gdx.files.local(fileName);
            // The previous file becomes the backup that restoreBackup falls back to.
            if (targetHandle.exists()) {
                targetHandle.moveTo(backupHandle);  
            }
            tempHandle.moveTo(targetHandle);          
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSaveUpToDate() {
        return isSaveUpToDate(Gdx.files.local(fileName).file());
    }            

    /**
     * Replaces the main file with the backup and loads again. The backup is moved rather than
     * copied, so a second failed load finds no backup and returns false instead of repeating.
     */
    boolean restoreBackup() {
        FileHandle backupHandle = Gdx.files.local(backupName);
        if (!backupHandle.exists()) {
            return false;
        }
        FileHandle fileHandle = Gdx.files.local(fileName);
        deleteFile(fileHandle.file());        
        backupHandle.moveTo(fileHandle);         
        return load();
    }

    @Override
    public byte[] readFully() {
        return readFully(Gdx.files.local(fileName).file());
    }

}
