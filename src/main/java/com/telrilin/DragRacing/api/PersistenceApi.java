package com.telrilin.DragRacing.api;

import android.content.Context;

import cm.common.gdx.app.Renderable;
import cm.common.serialize.AbstractSerializeStorable;
import cm.common.serialize.FileSerializeHelper;
import cm.common.serialize.FileSerilizeHelperImpl;
import cm.common.serialize.SerializeHelper;
import cm.common.util.Callable;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the game's key/value storages in the application's files folder. Each registered storage
 * is loaded at once and written back by render whenever it has changed.
 */
public class PersistenceApi implements Renderable {

    private final ArrayList<AbstractSerializeStorable> storages = new ArrayList<AbstractSerializeStorable>();

    public PersistenceApi(Context context) {
        final File dir = context.getFilesDir();
        // Storages made from now on resolve their file name inside the files folder.
        AbstractSerializeStorable.setFactory(new Callable.CR<FileSerializeHelper>() {
            @Override
            public FileSerializeHelper call() {
                return new FileSerilizeHelperImpl() {
                    @Override
                    public void setFileName(String file) {
                        super.setFileName(new File(dir, file).getPath());
                    }
                };
            }
        });
    }

    /**
     * Loads the storage from its file and keeps it for flushing.
     */
    public <T extends AbstractSerializeStorable> T register(T storage) {
        storage.load();
        storages.add(storage);
        return storage;
    }

    /**
     * Marks a class mapping used by the game's stored objects. The mapping is returned unchanged.
     */
    public static <T> SerializeHelper.ClassMapping<T> asTest(SerializeHelper.ClassMapping<T> mapping) {
        return mapping;
    }

    @Override
    public void render(float delta) {
        for (int i = 0, size = storages.size(); i < size; i++) {
            storages.get(i).flush();
        }
    }
}
