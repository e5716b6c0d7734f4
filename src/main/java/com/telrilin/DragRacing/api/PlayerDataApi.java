package com.telrilin.DragRacing.api;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.util.io.IOHelper;

import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.IStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the player's state (PlayerDataHolder) to the player file in the application's files and
 * loads it back.
 */
public class PlayerDataApi extends AppHandler implements IStorage {
    private static final String PREFIX = NoticeHandler.getNoticePrefix(PlayerDataApi.class);
    /**
     * Argument 0 is Boolean.TRUE when the player file was read, FALSE when there was none.
     */
    public static final String EVENT_LOAD_FILE_DONE = PREFIX + "EVENT_LOAD_FILE_DONE";

    public static final String saveFileName = "playerdata.dat";

    /**
     * Writes the holder's state to the stream.
     */
    public void save(SerializeDataOutput os) {
        App.get(PlayerDataHolder.class).save(os);
    }

    @Override
    public void save() {
        App.get(FileStreamProvider.class).save(this, saveFileName);
    }

    /**
     * Reads the player file into the holder. Returns false when there is no file or it cannot be
     * read; the holder then keeps a fresh state.
     */
    public boolean load() {
        boolean loaded = false;
        FileInputStream fis = null;
        try {
            fis = App.get(FileStreamProvider.class).openFileInput(saveFileName);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(2048);
            byte[] buffer = new byte[2048];
            for (int read; (read = fis.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
            SerializeDataInput input = new SerializeDataInput(new ByteArrayInputStream(bytes.toByteArray()));
            App.get(PlayerDataHolder.class).setVar(PlayerDataVariables.mapping.read(input));
            IOHelper.safeClose(input);
            loaded = true;
        } catch (FileNotFoundException e) {
            // first start: nothing saved yet
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOHelper.safeClose(fis);
        }
        fireNotice(EVENT_LOAD_FILE_DONE, Boolean.valueOf(loaded));
        return loaded;
    }

    @Override
    public void load(SerializeDataInput dataInput) {
        App.get(PlayerDataHolder.class).load(dataInput);
    }

    @Override
    public void clear() {
        App.get(FileStreamProvider.class).deleteFile(saveFileName);
    }
}
