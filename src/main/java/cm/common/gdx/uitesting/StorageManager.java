/*
 * Snapshots the serialized state of registered FileSerializeHelper objects as byte arrays keyed by
 * file name. It can write that map to a stream or file, read it back, and feed the bytes into the
 * helpers. Two maps share the keys: storages holds the bytes, and storagesName holds the helper
 * objects. load replaces only the bytes, so restore reaches a key only if a helper with that name
 * was registered on this instance.
 */
package cm.common.gdx.uitesting;

import cm.common.serialize.FileSerializeHelper;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.util.impl.ArrayMap;
import cm.common.util.io.IOHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageManager {

    private ArrayMap<String, byte[]> storages = new ArrayMap<>(String.class, byte[].class);
    private ArrayMap<String, FileSerializeHelper> storagesName =
            new ArrayMap<>(String.class, FileSerializeHelper.class);

    public void register() {
    }

    public void register(final FileSerializeHelper fileHelper) {
        try {
            IOHelper.ByteArrayDataOutputStream output = new IOHelper.ByteArrayDataOutputStream();
            fileHelper.save(output);
            // The snapshot is taken at registration time; later changes to the helper are captured
            // only by setCurrentStorageState.
            storages.add(fileHelper.getFileName(), output.toByteArray());
            storagesName.add(fileHelper.getFileName(), fileHelper);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void save() {
        try {
            // Writes to the file StorageManager.save in the working directory.
            save(IOHelper.bufferedOutput(new File("StorageManager.save")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void save(OutputStream outputStream) throws IOException {
        SerializeDataOutput output = new SerializeDataOutput(outputStream);
        try {
            output.writeObject(storages);
        } finally {
            // The stream is closed in finally, so a write failure still closes the caller's
            // stream.
            IOHelper.safeClose(output);
        }
    }

    @SuppressWarnings("unchecked")
    public void load(InputStream inputStream) throws IOException {
        SerializeDataInput input = new SerializeDataInput(inputStream);
        // Replaces the whole byte map, then immediately pushes it into the helpers.
        storages = (ArrayMap<String, byte[]>) input.readObject();
        IOHelper.safeClose(input);
        restore();
    }

    /**
     * Re-snapshots every helper whose name is a key, refreshing the stored bytes to their current
     * state.
     */
    public void setCurrentStorageState() {
        for (String key : storages.keys) {
            // The keys array can contain null entries, which are skipped.
            if (key != null) {
                final FileSerializeHelper fileHelper = storagesName.get(key);
                if (fileHelper != null) {
                    register(fileHelper);
                }
            }
        }
    }

    public void restore() {
        for (String key : storages.keys) {
            if (key != null) {
                try {
                    final FileSerializeHelper fileHelper = storagesName.get(key);
                    if (fileHelper != null) {
                        // A helper whose load fails has its trace printed, and the loop moves on
                        // to the other helpers.
                        fileHelper.load(new ByteArrayInputStream(storages.get(key)));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
