/*
 * Uploads and downloads the game's save state as one packed byte blob through GoogleServicesApi
 * and reports each step as notices. An upload runs in the background: getPackedData serialises
 * every DataType storage into a named chunk, and the blob's timestamp is recorded in local
 * storage. A download compares that recorded timestamp with the one in the blob. On a mismatch it
 * fires a local-conflict notice carrying a LocalConflictResolver; otherwise it loads each known
 * chunk into its storage and saves it. setup must run first, because it registers the storage that
 * holds the timestamp. A successful sign-in notice starts the first download. packId, the
 * timestamp and an upload-in-progress flag are shared between the two paths.
 */
package com.telrilin.dragracingtrucks.api.GooglePlayServiceApi;

import cm.common.gdx.AppSettings;
import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.Notice;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.serialize.ByteArraySerializeDataOutput;
import cm.common.serialize.EnumStorable;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.io.IOHelper;
import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringBuildHelper;
import cm.common.util.lang.StringHelper;

import com.telrilin.DragRacing.api.ConflictResolver;
import com.telrilin.DragRacing.api.GoogleServicesApi;
import com.telrilin.DragRacing.api.PersistenceApi;
import com.telrilin.DragRacing.api.PlayerDataApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.engine.game.booster.BoosterManager;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.CarStatisticsLoader;
import com.telrilin.engine.view.CarTuningPresetsLoader;
import com.telrilin.engine.view.FriendsLoader;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.utils.CustomTournamentManager;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;
import com.telrilin.utils.SkinManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@Deprecated
public class CloudSaveApi extends AppHandler implements SetupListener {
    /**
     * The class-specific prefix keeps these notice ids apart from other handlers' notices.
     */
    private static final String PREFIX = NoticeHandler.getNoticePrefix(CloudSaveApi.class);
    public static final String EVENT_CLOUD_SAVE = PREFIX + "EVENT_CLOUD_SAVE";
    public static final String EVENT_EMAIL_BIND_FAILED = PREFIX + "EVENT_EMAIL_BIND_FAILED";
    public static final String EVENT_CONFLICT_DETECTED = PREFIX + "EVENT_CONFLICT_DETECTED";
    public static final String EVENT_LOCAL_CONFLICT_DETECTED = PREFIX + "EVENT_LOCAL_CONFLICT_DETECTED";
    public static final String EVENT_LOAD_FROM_SERVER_DONE = PREFIX + "EVENT_LOAD_FROM_SERVER_DONE";
    public static final String EVENT_LOAD_FROM_SERVER_OLD_VERSION = PREFIX + "EVENT_LOAD_FROM_SERVER_OLD_VERSION";
    public static final String EVENT_SAVE_TO_SERVER_DONE = PREFIX + "EVENT_SAVE_TO_SERVER_DONE";
    public static final String EVENT_SAVE_TO_SERVER_DONE_CHECK = PREFIX + "EVENT_SAVE_TO_SERVER_DONE_CHECK";
    /**
     * The day-level format is used for save descriptions; the second format adds the time and is
     * picked when the DEBUG1 feature is on.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    public static SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    private GoogleServicesApi googleServicesApi = App.get(GoogleServicesApi.class);
    EnumStorable<SaveStorageKeys> storage;

    private Boolean resolveServerData;
    /**
     * Incremented before each upload and written into the blob. A download overwrites it with the
     * blob's value, so if the server holds 7, the next upload writes 8.
     */
    private int packId;

    /**
     * True until the first successful sign-in triggers a download. After that, a sign-in result
     * starts a download only if its second argument is true.
     */
    boolean started = true;

    /**
     * Set while an upload runs in the background; overlapping calls see it and retry every 500 ms.
     */
    private final CPBooleanHolder syncToServerFlag = new CPBooleanHolder();

    /**
     * Clears every DataType storage, including the ones skipped on upload, and then asks the
     * services API to restart the app.
     */
    public void startNewGame() {
        clearGameData();
        googleServicesApi.restartApp();
    }

    private void clearGameData() {
        for (DataType d : DataType.values()) {
            d.getStorage().clear();
        }
    }

    public void resolveServerData(boolean confirmLoading) {
        resolveServerData = confirmLoading;
    }

    /**
     * @return is cloud save is turned on
     */
    public boolean isEnabled() {
        return googleServicesApi.isSignedIn();
    }

    @Override
    public void setup() {
        consumeEventsFor(GoogleServicesApi.class);
        // Registers the persisted file that holds only the timestamp of the last synced blob; both
        // sync paths read or write it.
        storage = App.get(PersistenceApi.class).register(new EnumStorable<>("CloudSaveApi.bin", "sdfaet453wgr,nv"));
    }

    @Override
    public void consumeNotice(Notice notice) {
        // Signing out forgets the timestamp of the last synced blob.
        if (notice.is(GoogleServicesApi.EVENT_SIGN_OUT, Boolean.TRUE, Notice.ICheck.EQUALS, 0)) {
            System.out.println("CloudSaveApi.consumeNotice() EVENT_SIGN_OUT");
            storage.remove(SaveStorageKeys.TimeStamp);
        }
        // Argument 0 is the success flag; see the started field for when argument 1 matters.
        if (notice.is(GoogleServicesApi.EVENT_SIGN_IN_RESULT, Boolean.TRUE, Notice.ICheck.EQUALS, 0)
                && (started || notice.getArg(Boolean.class, 1).booleanValue())) {
            System.out.println("!!! CloudSaveApi.consumeNotice() EVENT_SIGN_IN_RESULT");
            syncFromServer();
            started = false;
        }
        if (notice.is(GoogleServicesApi.EVENT_SAVE_DATA_LOADED)) {
            int status = notice.getArg(Integer.class, 0).intValue();
            if (status == 0 || status == 3) {

            } else if (status == 2002) {

            }
        } else if (notice.is(GoogleServicesApi.EVENT_SIGN_IN_RESULT)) {
            notice.getArg(Boolean.class, 1).booleanValue();
        }
    }

    public void syncToServer() {
        syncToServer(null);
    }

    public void syncToServer(Runnable onDone) {
        syncToServer(onDone, getDescription());
    }

    public String getDescription() {
        SimpleDateFormat df = PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DEBUG1) ? dateFormat2 : dateFormat;
        // The description joins device model, date, respect points and cash; LocalConflictResolver
        // shows it as the local side of a conflict.
        return StringBuildHelper.get().asString2(AppSettings.deviceModel(), df.format(new Date(System.currentTimeMillis())), "RP", RacingSurfaceView.instance.getPlayerRespectPoints(), "$" + RacingSurfaceView.instance.getPlayerCash());
    }

    public boolean syncDisabled = false;

    public void setSyncDisabled(boolean syncDisabled) {
        this.syncDisabled = syncDisabled;
    }

    /**
     * Every early return still runs onDone, so the caller's continuation happens whether or not an
     * upload takes place. The checks run in order: signed in, cloud save not disabled by
     * configuration, sync not switched off.
     */
    public void syncToServer(final Runnable onDone, final String description) {
        if (!App.get(GoogleServicesApi.class).isSignedIn()) {
            LangHelper.safeRun(onDone);
            return;
        }
        if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_CLOUD_SAVE)) {
            LangHelper.safeRun(onDone);
            return;
        }
        if (syncDisabled) {
            LangHelper.safeRun(onDone);
            return;
        }
        // Rather than dropping the request, it reschedules itself until the running upload clears
        // the flag.
        if (syncToServerFlag.isValue()) {
            // another upload is in progress, retry later
            App.run(new Runnable() {
                @Override
                public void run() {
                    syncToServer(onDone, description);
                }
            }, 500);
            return;
        }
        syncToServerFlag.setValue(true);
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                System.out.println("CloudSaveApi.syncToServer()");
                long timeStamp = System.currentTimeMillis();
                packId++;
                // Layout version 2, so packId is written into the blob.
                byte[] serverData = getPackedData(2, packId, timeStamp);
                // The timestamp is stored locally before the upload. A later download of this same
                // blob finds matching stamps and loads without a local conflict.
                storage.putValue(SaveStorageKeys.TimeStamp, timeStamp);
                boolean saveDone = App.get(GoogleServicesApi.class).saveState(description, serverData, new Callable.CP<ConflictResolver>() {
                    @Override
                    public void call(ConflictResolver conflictResolver) {
                        // The resolver is marked pending, and the notice tagged "SAVE" lets
                        // listeners choose a side.
                        conflictResolver.setResolvePending();
                        System.out.println("CloudSaveApi.syncToServer().CONFLICT");
                        fireNotice(EVENT_CONFLICT_DETECTED, conflictResolver, "SAVE");
                    }
                });

                // The done notice fires whatever saveState returned, carrying description, pack id
                // and blob size in bytes.
                fireNotice(EVENT_SAVE_TO_SERVER_DONE, description, packId, serverData.length);
                PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DEBUG1);
                LangHelper.safeRun(onDone);
                // The flag is cleared only after onDone runs, so an upload requested from onDone
                // waits and retries after 500 ms.
                syncToServerFlag.setValue(false);
                System.out.println("CloudSaveApi.syncToServer() done " + saveDone);
            }
        });
    }

    /**
     * Layout: short version, long timestamp, int packId when version > 0, short chunk count, UTF
     * device model. Each chunk then has a UTF name, short version, int length and its bytes. With
     * the 11 shown types the count is 11, and the two skipSave types still appear with length 0.
     */
    private byte[] getPackedData(int version, int packId, long timeStamp) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        SerializeDataOutput ods = new SerializeDataOutput(bos);
        try {
            ods.writeShort((short) version);
            ods.writeLong(timeStamp);
            System.out.println("CloudSaveApi.getPackedData() timeStamp " + new Date(timeStamp));
            if (version > 0) ods.writeInt(packId);
            //write chunks count and device model
            ods.writeShort((short) DataType.values().length);
            ods.writeUTF("" + getDeviceModel());
            for (DataType type : DataType.values()) {
                byte[] data = ArrayUtils.EMPTY_BYTE_ARRAY;
                if (!type.skipSave) {
                    ByteArraySerializeDataOutput arrayOutput = new ByteArraySerializeDataOutput();
                    type.getStorage().save(arrayOutput);
                    data = arrayOutput.toByteArray();
                    IOHelper.safeClose(arrayOutput);
                }
                ods.writeUTF(type.name);
                ods.writeShort(type.version);
                ods.writeInt(data.length);
                ods.write(data);
                if (type == DataType.SkinManager) {
                    System.out.println("CloudSaveApi.syncFromServer >>> h " + type.name + " " + Arrays.hashCode(data));
                    System.out.println("SkinManager.CloudSaveApi LOAD " + timeStamp + " " + Arrays.toString(data));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        IOHelper.safeClose(ods);
        return bos.toByteArray();
    }

    public void syncFromServer() {
        syncFromServer(true);
    }

    /**
     * When useLocalConflictResolver is true, a timestamp mismatch stops the load and hands the
     * choice to the player. LocalConflictResolver passes false to force the server copy to load.
     */
    public void syncFromServer(final boolean useLocalConflictResolver) {
        if (!App.get(GoogleServicesApi.class).isSignedIn()) return;
        if (syncDisabled) {
            return;
        }
        if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_CLOUD_SAVE)) {
            return;
        }
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                System.out.println("CloudSaveApi.syncFromServer()");
                final GoogleServicesApi.LoadData loadData = getServerData();
                // With no data returned, nothing is loaded and no done notice fires.
                if (loadData == null) {
                    return;
                }

                SerializeDataInput ids = new SerializeDataInput(new ByteArrayInputStream(loadData.getData()));
                try {
                    final long storageTime = storage.getLong(SaveStorageKeys.TimeStamp);
                    short structureVersion = ids.readShort();
                    long timeStamp = ids.readLong();
                    System.out.println("CloudSaveApi.syncFromServer.useLocalConflictResolver " + useLocalConflictResolver + " storageTime " + storageTime + " timeStamp " + new Date(timeStamp));
                    // For example, a stored value of 1000 and a blob stamp of 2000 raise the
                    // conflict and load nothing. With the flag off, 2000 is stored and loading
                    // continues.
                    if (useLocalConflictResolver && storageTime != timeStamp) {
                        IOHelper.safeClose(ids);
                        System.out.println("CloudSaveApi.EVENT_LOCAL_CONFLICT_DETECTED ");
                        fireNotice(EVENT_LOCAL_CONFLICT_DETECTED, new LocalConflictResolver(loadData.getDescription()), "LOAD");
                        return;
                    } else {
                        storage.putValue(SaveStorageKeys.TimeStamp, timeStamp);
                    }
                    // Mirrors the writer: packId exists only for versions above 0.
                    if (structureVersion > 0) packId = ids.readInt();
                    //read chunks
                    int chunksSize = ids.readShort();
                    String deviceModel = ids.readUTF();
                    // Every chunk is read in full, even one with an unknown name, so the stream
                    // stays aligned on the next chunk header. Names not in DataType are skipped.
                    for (int i = 0; i < chunksSize; i++) {
                        String chunkName = ids.readUTF();
                        int chunkVersion = ids.readShort();
                        int chunkSize = ids.readInt();
                        System.out.println("CloudSaveApi.syncFromServer() name " + chunkName + " size " + chunkSize);
                        byte[] chunkData = new byte[chunkSize];
                        ids.read(chunkData);
                        DataType type = DataType.getChunk(chunkName);
                        if (type != null) {
                            // Empty chunks, such as those of skipSave types, leave their storage
                            // untouched.
                            if (chunkData.length > 0) {
                                SerializeDataInput ds = new SerializeDataInput(new ByteArrayInputStream(chunkData));
                                type.getStorage().load(ds);
                                if (type == DataType.SkinManager) {
                                    System.out.println("CloudSaveApi.syncFromServer <<< h " + chunkName + " " + Arrays.hashCode(chunkData));
                                    System.out.println("SkinManager.CloudSaveApi SAVE " + timeStamp + " " + Arrays.toString(chunkData));
                                }
                                // After loading, the storage persists itself locally so the
                                // downloaded state survives a restart.
                                type.getStorage().save();
                                IOHelper.safeClose(ds);
                            }
                        }
                    }
                } catch (IOException e) {
                }
                IOHelper.safeClose(ids);

                // The done notice carries packId and the blob length, or -1 when the data is null.
                fireNotice(EVENT_LOAD_FROM_SERVER_DONE, packId, loadData.getData() == null ? -1 : loadData.getData().length);
            }
        });
    }

    private GoogleServicesApi.LoadData getServerData() {
        return App.get(GoogleServicesApi.class).loadState(new Callable.CP<ConflictResolver>() {
            @Override
            public void call(ConflictResolver conflictResolver) {
                // Conflicts during a download raise the same notice, tagged "LOAD".
                conflictResolver.setResolvePending();
                System.out.println("CloudSaveApi.syncFromServer().CONFLICT");
                fireNotice(EVENT_CONFLICT_DETECTED, conflictResolver, "LOAD");
            }
        });
    }

    private String getDeviceModel() {
        String res = AppSettings.deviceModel();
        return res == null ? "unknown" : res;
    }

    /**
     * Returns the stored pin if present. Otherwise it returns a fresh random 64-bit value as hex,
     * up to 16 characters, without storing it, so each such call yields a new value.
     */
    private String getRestorePin() {
        String res = App.get(CommonDataStorage.class).getRestorePin();
        if (StringHelper.isEmpty(res)) {
            res = Long.toHexString(new SecureRandom().nextLong());
        }
        return res;
    }

    /**
     * Each constant pairs the chunk name written into the blob with the storage class fetched from
     * App. Loading matches chunks by name, so constant order only sets write order, but changing a
     * name stops existing blobs from matching. For example, BoosterManager is stored as
     * "BoosterManager1".
     */
    public enum DataType {
        Options("Options", Options.class, 0),
        EventApi("EventApi", EventApi.class, 0),
        CustomTournamentManager("CustomTournamentManager", CustomTournamentManager.class, 0),
        FlurryEventManager("FlurryEventManager", FlurryEventManager.class, 0),
        CarPresetsLoader("CarPresetsLoader", CarTuningPresetsLoader.class, 0),
        FriendsLoader("FriendsLoader", FriendsLoader.class, 0),
        PlayerDataHolder("PlayerDataHolder", PlayerDataHolder.class, 0),
        /**
         * skipSave types are written as empty chunks, so a download never loads them.
         */
        @Deprecated PlayerLayer("PlayerLayer", PlayerDataApi.class, 0, true),
        @Deprecated CarStatisticsLoader("CarStatisticsLoader", CarStatisticsLoader.class, 0, true),
        BoosterManager("BoosterManager1", BoosterManager.class, 0),
        SkinManager("SkinManager", SkinManager.class, 0);

        private final String name;
        private final Class<? extends IStorage> clazz;
        /**
         * Written per chunk; the reader reads it, but loading does not depend on it.
         */
        private final short version;
        private boolean skipSave;

        public boolean isSkipSave() {
            return skipSave;
        }

        private DataType(String name, Class<? extends IStorage> clazz, int version) {
            this(name, clazz, version, false);
        }

        private DataType(String name, Class<? extends IStorage> clazz, int version, boolean skipSave) {
            this.name = name;
            this.clazz = clazz;
            this.skipSave = skipSave;
            this.version = (short) version;
        }

        /**
         * Resolves the registered instance through App on every call.
         */
        private IStorage getStorage() {
            return App.get(clazz);
        }

        /**
         * Linear search by chunk name; returns null for names this enum does not know, and the
         * download loop then skips that chunk.
         */
        public static DataType getChunk(String chunkName) {
            for (DataType type : values()) {
                if (type.name.equals(chunkName)) {
                    return type;
                }
            }
            return null;
        }

    }

    private enum SaveStorageKeys {
        TimeStamp,
    }

    /**
     * A mutable boolean that can also serve as a boolean callback; call and setValue both set it.
     */
    public static class CPBooleanHolder implements Callable.CPBoolean {
        private boolean value;

        @Override
        public void call(boolean param) {
            value = param;
        }

        public boolean isValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }
    }
}
