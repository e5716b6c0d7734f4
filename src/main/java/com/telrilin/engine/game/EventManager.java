/*
 * Keeps a list of seasonal events and drives them together. Setup loads saved state before each
 * event's onCreate, resume and dispose forward to onResume and onDestroy, and the main menu asks
 * each event in turn for a popup. All events share one save file: save writes a count, then for
 * each event its type id, a byte length and that many bytes. Load matches those records back to
 * listed events by type id. Inner event classes reach the enclosing manager's save directly.
 */
package com.telrilin.engine.game;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.graphics.EngineInterface;

import com.telrilin.DragRacing.api.FileStreamProvider;
import com.telrilin.DragRacing.menus.dialog.SimpleDialog;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.storage.Options;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EventManager extends AppHandler implements SetupListener {
    /**
     * Name of the single file that save writes and load reads for every listed event.
     */
    private static final String saveFileName = "eventsave2.sav";
    /**
     * Only events in this list take part in lookups, lifecycle forwarding, saving and loading;
     * each loop returns early or does nothing while it is empty.
     */
    ArrayList<EventInterface> events = new ArrayList<EventInterface>();
    public DragRacingBirsday dragRacingBirsday = new DragRacingBirsday(EventType.DRAG_RACING_BIRSDAY);
    public KiaEvent kiaEvent = new KiaEvent(EventType.KIA_EVENT);
    
    /**
     * Each id is what save writes and load compares against, so changing an id leaves records
     * already on disk unmatched.
     */
    public enum EventType {
        DRAG_RACING_BIRSDAY(1), KIA_EVENT(2);
        private int id;

        EventType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Base for one event: an availability check, an optional main-menu popup, lifecycle hooks, and
     * a byte blob that the manager stores under the event's type id and later passes back to
     * loadData.
     */
    public abstract static class EventInterface {
        private EventType eventType;

        public EventInterface(EventType eventType) {
            this.eventType = eventType;
        }

        public EventType getType() {
            return eventType;
        }

        public abstract boolean isAvailible();

        public abstract boolean showDialodMainMenu(EngineInterface ei, ViewListener viewListener);

        public abstract void onCreate();

        public abstract byte[] getSaveData();

        public abstract void loadData(byte[] data);

        public abstract void onResume();

        public abstract void onDestroy();
    }

    /**
     * Returns true at the first listed event of the given type that reports itself available; a
     * matching but unavailable event does not stop the search.
     */
    public boolean isEventActive(EventType eventType) {
        if (events.size() < 1) return false;
        System.out.println("booster active");
        for (EventInterface eventInterface : events) {
            if(eventInterface.getType().equals(eventType)){
                if (eventInterface.isAvailible()) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Like isEventActive but ignores availability, so a listed event outside its time window still
     * counts.
     */
    public boolean isEventExists(EventType eventType) {
        if (events.size() < 1) return false;
        System.out.println("booster active");
        for (EventInterface eventInterface : events) {
            if(eventInterface.getType().equals(eventType)){
              return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first event that shows a dialog, so one call puts up at most one event popup,
     * and list order decides which event wins.
     */
    public boolean showDialodMainMenu(EngineInterface engine, ViewListener listener) {
        if (events.size() < 1) return false;
        for (EventInterface eventInterface : events) {
            if(eventInterface.showDialodMainMenu(engine, listener)) return true;
        }
        return false;
    }

    /**
     * Loading runs before onCreate so each event starts from its restored state; with an empty
     * list neither runs.
     */
    @Override
    public void setup() {
        System.out.println("EventManager.setup()");
        if(events.size()<1) return;
        load();
        for (EventInterface eventInterface : events) {
            eventInterface.onCreate();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (events.size() < 1) return;
        for (EventInterface eventInterface : events) {
            eventInterface.onResume();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if(events.size()<1) return;
        for (EventInterface eventInterface : events) {
            eventInterface.onDestroy();
        }
    }

    /**
     * The whole record is built in memory and written to the file in one call; any exception,
     * including a failed open, is printed and not rethrown, so callers cannot tell that a save
     * failed.
     */
    public void save() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(events.size());
            for (EventInterface eventInterface : events) {
                dos.writeInt(eventInterface.getType().getId());
                byte[] data = eventInterface.getSaveData();
                // A null blob is stored as length 0, which load treats as no data and skips.
                if(data!=null){
                    dos.writeInt(data.length);
                    dos.write(data);
                }else{
                    dos.writeInt(0);
                }
            }
            baos.close();
            byte[] array = baos.toByteArray();
            FileOutputStream fileOutput = App.get(FileStreamProvider.class).openFileOutput(saveFileName);
            try {
                fileOutput.write(array, 0, array.length);
            } finally {
                fileOutput.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file, using available() as its size, then walks the records in save's
     * layout; a missing file ends in a printed exception with no event loaded.
     */
    private void load() {
        try {
            FileInputStream fis = App.get(FileStreamProvider.class).openFileInput(saveFileName);
            byte[] array;
            try {
                array = new byte[fis.available()];
                fis.read(array);
            } finally {
                fis.close();
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(array);
            DataInputStream dis = new DataInputStream(bais);
            int eventSize=dis.readInt();
            for(int e=0;e<eventSize;e++){
                int eventId=dis.readInt();
                int dataLength=dis.readInt();
                byte[] data=null;
                // The data of a record is read before the id lookup, so a record for an id not in
                // the list is still consumed and the stream stays aligned. For example, id 1,
                // length 4 and four bytes go to the DRAG_RACING_BIRSDAY event's loadData.
                if(dataLength>0){
                    data = new byte[dataLength];
                    dis.read(data);
                    // The first event with a matching id takes the data; a later event of the same
                    // type gets nothing.
                    for (EventInterface eventInterface : events) {
                        if(eventInterface.getType().getId()==eventId) {
                            eventInterface.loadData(data);
                            break;
                        }
                    }
                }
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not static, so the save call in boosterBought writes through the enclosing manager;
     * prevBoosterDuration is the only field it persists.
     */
    public class DragRacingBirsday extends EventInterface {
        Thread checkThread = null;
        int prevBoosterDuration = -1;
        /**
         * Epoch milliseconds bounding the window checked by isAvailible and boosterBought.
         */
        long startTime = 1397163600000l;
        long endDate = 1397422800000l;
        boolean isFinished = false;
        boolean breakThred = false;
        boolean isEarlyStart = false;
        public DragRacingBirsday(EventType eventType) {
            super(eventType);

        }

        /**
         * Only a purchase later than startTime records the constant and persists it; earlier times
         * change nothing.
         */
        public void boosterBought(long nowTime) {
            if (nowTime > startTime) {
                prevBoosterDuration = 43434343;
                save();
            }
        }

        @Override
        public boolean isAvailible() {
            long nowTime = System.currentTimeMillis();
            // Both bounds are exclusive: a clock reading equal to startTime or endDate counts as
            // unavailable.
            return nowTime>startTime&&nowTime<endDate;
        }

        @Override
        public byte[] getSaveData() {
            // Produces exactly four bytes, the big-endian int that loadData reads back.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeInt(prevBoosterDuration);
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return baos.toByteArray();
        }

        @Override
        public void loadData(byte[] data) {
            ByteArrayInputStream baos = new ByteArrayInputStream(data);
            DataInputStream dos = new DataInputStream(baos);
            // Data shorter than four bytes makes readInt throw; the exception is printed and the
            // previous value stays.
            try {
                prevBoosterDuration = dos.readInt();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean showDialodMainMenu(EngineInterface engine, ViewListener listener) {
            // Shows at most once while the Options flag is kept: the flag is set right after the
            // dialog opens, and returning true stops the manager from asking later events.
            if(isAvailible()&&!App.get(Options.class).getBooleanOption("BIRSDAY2014POPUPSHOWN", false)){
                engine.showDialog(new SimpleDialog("graphics/cross_promotion/birsday/birthday_promo.png", engine, listener));
                App.get(Options.class).setBooleanOption("BIRSDAY2014POPUPSHOWN", true);
                return true;
            }
            return false;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onDestroy() {
            breakThred = true;
        }
    }

}
