package com.telrilin.DragRacing.api;

import android.content.Context;

import cm.common.serialize.SerializeDataOutput;
import cm.common.util.io.IOHelper;

import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.IStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The application's private files and its bundled assets as streams. Private files live in the
 * context's files folder; assets are read from the APK.
 */
public class FileStreamProvider {
    private final Context context;

    public FileStreamProvider(Context context) {
        this.context = context;
    }

    /**
     * Throws FileNotFoundException when the file was never written.
     */
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return context.openFileInput(name);
    }

    /**
     * Creates or truncates the file.
     */
    public FileOutputStream openFileOutput(String name) throws FileNotFoundException {
        return context.openFileOutput(name, Context.MODE_PRIVATE);
    }

    public boolean deleteFile(String name) {
        return context.deleteFile(name);
    }

    public File getFileStreamPath(String name) {
        return context.getFileStreamPath(name);
    }

    public InputStream getAssetsStream(String name) throws IOException {
        return context.getAssets().open(name);
    }

    /**
     * Writes the storage to the named private file. It is serialized into memory first, so a
     * failed write never leaves half a record behind the stream.
     */
    public void save(IStorage storage, String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(2048);
        SerializeDataOutput output = new SerializeDataOutput(bytes);
        storage.save(output);
        IOHelper.safeClose(output);
        String tmpName = name + ".tmp";
        boolean written = false;
        FileOutputStream fos = null;
        try {
            fos = openFileOutput(tmpName);
            fos.write(bytes.toByteArray());
            fos.close();
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOHelper.safeClose(fos);
        }
        if (!written || !getFileStreamPath(tmpName).renameTo(getFileStreamPath(name))) {
            deleteFile(tmpName);
        }
    }
}
