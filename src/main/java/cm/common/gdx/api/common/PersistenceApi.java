/*
 * Owns the save storages. create installs a Gdx-backed serializer factory, builds the registries
 * and loads a revision storage. register adds a storage as managed, keyed by file name and given a
 * listener, or as unmanaged, and loads it at once. render flushes every storage and the revision
 * storage each frame unless paused. The shared listener records a file's revision on save; on load
 * it compares the revision with the recorded one and notifies each conflict listener when both are
 * non-zero and far apart. create must run before register or addConflictListener, because those
 * methods use collections made there.
 */
package cm.common.gdx.api.common;

import cm.common.gdx.app.AppAdapter;
import cm.common.gdx.app.Renderable;
import cm.common.gdx.serialize.GdxFileSerializeHelper;
import cm.common.serialize.AbstractSerializeStorable;
import cm.common.serialize.FileSerializeHelper;
import cm.common.serialize.SerializeHelper;
import cm.common.serialize.StringKeyArrayMapStorable;
import cm.common.util.CalcUtils;
import cm.common.util.Callable;
import cm.common.util.impl.ArrayMap;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

public class PersistenceApi extends AppAdapter implements Renderable {

    private ArrayMap<String, AbstractSerializeStorable> managedStorages;
    private Array<AbstractSerializeStorable> unmanagedStorages;
    private ArrayList<Callable.CP2<SerializeHelper, Integer>> conflictListeners;
    private Callable.CP2<SerializeHelper, Boolean> storageListener;
    private StringKeyArrayMapStorable revisionStorage;
    private boolean firstLaunch;

    public PersistenceApi() {
    }

    public <T extends AbstractSerializeStorable> T register(T storage) {
        return register(storage, true);
    }

    public <T extends AbstractSerializeStorable> T register(T storage, boolean managed) {
        if (managed) {
            // Keyed by the serializer's file name; getStorage and flush(String) look storages up
            // by this same name.
            managedStorages.put(storage.getSerializer().getFileName(), storage);
            storage.setStorageListener(storageListener);
        } else {
            unmanagedStorages.add(storage);
        }
        // load comes after setStorageListener, so a managed storage already has its listener for
        // this first load.
        storage.load();
        return storage;
    }

    public <T extends AbstractSerializeStorable> T getStorage(String filename) {
        // Unchecked cast: if T is wrong, a ClassCastException surfaces at the caller's assignment,
        // not here.
        return (T) managedStorages.get(filename);
    }

    public ArrayMap<String, AbstractSerializeStorable> getStorages() {
        return managedStorages;
    }

    private void flushAll() {
        if (managedStorages != null) {
            // Walks the backing values array only up to size, because the array can be longer than
            // the number of entries.
            for (int i = 0, length = managedStorages.size; i < length; i++) {
                managedStorages.values[i].flush();
            }
        }
        if (unmanagedStorages != null) {
            for (int i = 0, size = unmanagedStorages.size; i < size; i++) {
                unmanagedStorages.items[i].flush();
            }
        }
    }

    public void flush(String filename) {
        getStorage(filename).flush();
    }

    @Override
    public void create() {
        super.create();

        disposing = false;
        // Installed before revisionStorage is constructed and loaded further down.
        AbstractSerializeStorable.setFactory(new Callable.CR<FileSerializeHelper>() {
            @Override
            public FileSerializeHelper call() {
                return new GdxFileSerializeHelper();
            }
        });

        storageListener = new Callable.CP2<SerializeHelper, Boolean>() {
            @Override
            public void call(SerializeHelper serializer, Boolean save) {
                int version = serializer.getRevision();
                if (save) {
                    revisionStorage.putValue(serializer.getFileName(), version);
                } else {
                    int revision = revisionStorage.getInteger(serializer.getFileName());
                    // Example: recorded revision 100 and loaded revision 110 lie outside the range
                    // 95 to 105, so every conflict listener receives the serializer and 100. A
                    // zero on either side skips the check.
                    if (version != 0 && revision != 0 && !CalcUtils.isInRange(version, revision - 5, revision + 5)) {
                        for (int i = 0, size = conflictListeners.size(); i < size; i++) {
                            conflictListeners.get(i).call(serializer, revision);
                        }
                    }
                }
            }
        };

        managedStorages = new ArrayMap<>(String.class, AbstractSerializeStorable.class, false);
        unmanagedStorages = new Array<>(AbstractSerializeStorable.class);
        conflictListeners = new ArrayList<>(5);

        revisionStorage = new StringKeyArrayMapStorable("prs.upr", "jAf#2@");
        revisionStorage.load();

        // An empty revision map after loading counts as a first launch. This flag gates
        // performDataMigration.
        firstLaunch = revisionStorage.getMap().isEmpty();
    }

    private Runnable dataMigrator;

    public void performDataMigration() {
        // The migrator runs at most once, and only on a first launch. It must be set through
        // setDataMigrator before this call, and it is cleared after it runs.
        if (firstLaunch && dataMigrator != null) {
            dataMigrator.run();
            dataMigrator = null;
        }
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void addConflictListener(Callable.CP2<SerializeHelper, Integer> listener) {
        conflictListeners.add(listener);
    }

    public void removeConflictListener(Callable.CP2<SerializeHelper, Integer> listener) {
        conflictListeners.remove(listener);
    }

    @Override
    public void dispose() {
        super.dispose();

        disposing = true;
        // Clears the static hooks shared by all AbstractSerializeStorable instances.
        AbstractSerializeStorable.setFactory(null);
        AbstractSerializeStorable.setAssertCallable(null);

    }

    @Override
    public void render(float delta) {
        // Flushing happens every frame; while paused, nothing is flushed, neither the storages nor
        // the revisions.
        if (!paused) {
            flushAll();
            if (revisionStorage != null) {
                revisionStorage.flush();
            }
        }
    }

    public void setDataMigrator(Runnable dataMigrator) {
        this.dataMigrator = dataMigrator;
    }

    public StringKeyArrayMapStorable getRevisionStorage() {
        return revisionStorage;
    }

    private boolean paused, disposing;

    /**
     * Only gates the per-frame flush in render; it is separate from the lifecycle pause.
     */
    public void pause(boolean pause) {
        paused = pause;
    }
}
