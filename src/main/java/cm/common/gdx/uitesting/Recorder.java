/*
 * Records user input and screen or popup notices, while running, as a list of UIEventRecord that
 * IOPlayer can replay. Each input record stores the time elapsed since the previous input record,
 * or since start, and then moves the reference time forward. The input processor is inserted ahead
 * of other processors and never consumes events, so the app still reacts normally during
 * recording. start clears the list and registers both listeners; stop unregisters them;
 * getEventBundle exposes the result read-only.
 */
package cm.common.gdx.uitesting;

import cm.common.gdx.api.input.InputApi;
import cm.common.gdx.api.screen.ScreenApi;
import cm.common.gdx.app.App;
import cm.common.gdx.notice.Notice;
import cm.common.gdx.notice.NoticeConsumer;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.util.lang.LangHelper;

import com.badlogic.gdx.InputProcessor;

import java.util.ArrayList;
import java.util.List;

public class Recorder implements NoticeConsumer {
    /**
     * Gates both the input processor and consumeNotice, so events after stop are ignored.
     */
    private boolean isRunning = false;

    private final ArrayList<UIEventRecord> eventBundle = new ArrayList<UIEventRecord>();

    /**
     * The time of the previous recorded input. Starting at 1000, a keyDown at 1250 gets a delay of
     * 250, and a later touchDown at 1400 gets 150.
     */
    private long startTime;

    private final InputProcessor processor = new InputProcessor() {
        @Override
        public boolean keyDown(int keycode) {
            if (isRunning) {
                UIEventRecord eventRecord = new UIEventRecord();
                final long now = App.getTime();
                eventRecord.delay = now - startTime;
                startTime = now;

                eventRecord.eventType = UIEventRecord.UIEventRecordType.KEY_DOWN;
                eventRecord.arg0 = keycode;
                addEventRecord(eventRecord);
            }
            // Returning false lets the event continue to the other processors.
            return false;
        }

        @Override
        public boolean keyUp(int keycode) {
            if (isRunning) {
                UIEventRecord eventRecord = new UIEventRecord();
                final long now = App.getTime();
                eventRecord.delay = now - startTime;
                startTime = now;

                eventRecord.eventType = UIEventRecord.UIEventRecordType.KEY_UP;
                eventRecord.arg0 = keycode;
                addEventRecord(eventRecord);
            }
            return false;
        }

        @Override
        public boolean keyTyped(char character) {
            if (isRunning) {
                UIEventRecord eventRecord = new UIEventRecord();
                final long now = App.getTime();
                eventRecord.delay = now - startTime;
                startTime = now;

                eventRecord.eventType = UIEventRecord.UIEventRecordType.KEY_TYPED;
                // The character is stored as its int code; IOPlayer casts it back.
                eventRecord.arg0 = character;
                addEventRecord(eventRecord);
            }
            return false;
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            if (isRunning) {
                UIEventRecord eventRecord = new UIEventRecord();
                final long now = App.getTime();
                eventRecord.delay = now - startTime;
                startTime = now;

                eventRecord.eventType = UIEventRecord.UIEventRecordType.TOUCH_DOWN;
                eventRecord.arg0 = screenX;
                eventRecord.arg1 = screenY;
                eventRecord.arg2 = pointer;
                eventRecord.arg3 = button;
                addEventRecord(eventRecord);
            }
            return false;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            if (isRunning) {
                UIEventRecord eventRecord = new UIEventRecord();
                final long now = App.getTime();
                eventRecord.delay = now - startTime;
                startTime = now;

                eventRecord.eventType = UIEventRecord.UIEventRecordType.TOUCH_UP;
                eventRecord.arg0 = screenX;
                eventRecord.arg1 = screenY;
                eventRecord.arg2 = pointer;
                eventRecord.arg3 = button;
                addEventRecord(eventRecord);
            }
            return false;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            if (isRunning) {
                UIEventRecord eventRecord = new UIEventRecord();
                final long now = App.getTime();
                eventRecord.delay = now - startTime;
                startTime = now;

                eventRecord.eventType = UIEventRecord.UIEventRecordType.TOUCH_DRAGGED;
                eventRecord.arg0 = screenX;
                eventRecord.arg1 = screenY;
                eventRecord.arg2 = pointer;
                addEventRecord(eventRecord);
            }
            return false;
        }

        // Mouse moves are never recorded.
        @Override
        public boolean mouseMoved(int screenX, int screenY) {
            return false;
        }

        @Override
        public boolean scrolled(int amount) {
            if (isRunning) {
                UIEventRecord eventRecord = new UIEventRecord();
                final long now = App.getTime();
                eventRecord.delay = now - startTime;
                startTime = now;

                eventRecord.eventType = UIEventRecord.UIEventRecordType.SCROLLED;
                eventRecord.arg0 = amount;
                addEventRecord(eventRecord);
            }
            return false;
        }
    };

    public void start() {
        isRunning = true;
        // Starting again discards the previous recording.
        eventBundle.clear();
        startTime = App.getTime();
        // Index 0 puts this processor before the others, so it sees events even if another
        // processor consumes them.
        App.get(InputApi.class).addProcessor(0, processor);
        NoticeHandler.consumeEventsFor(this, ScreenApi.class);
    }

    public void stop() {
        isRunning = false;
        startTime = 0;
        App.get(InputApi.class).removeProcessor(processor);
        NoticeHandler.removeConsumeEventsFor(this, ScreenApi.class);
    }

    public List<UIEventRecord> getEventBundle() {
        // Read-only, so callers cannot alter the recording.
        return LangHelper.unmodifiableList(eventBundle);
    }

    private void addEventRecord(UIEventRecord eventRecord) {
        eventBundle.add(eventRecord);
    }

    @Override
    public void consumeNotice(Notice notice) {
        if (isRunning) {
            UIEventRecord record = new UIEventRecord();
            // Notices take a delay of 0 and leave startTime alone. The next input's delay
            // therefore still spans from the previous input, and on replay the notice is handled
            // right after that input.
            record.delay = 0;
            record.className = notice.getArg(Class.class, 0).getName();

            if (notice.is(ScreenApi.EVENT_SCREEN_SHOWN)) {
                record.eventType = UIEventRecord.UIEventRecordType.EVENT_SCREEN_SHOWN;
            } else if (notice.is(ScreenApi.EVENT_POPUP_SHOWN)) {
                record.eventType = UIEventRecord.UIEventRecordType.EVENT_POPUP_SHOWN;
            } else if (notice.is(ScreenApi.EVENT_POPUP_HIDE)) {
                record.eventType = UIEventRecord.UIEventRecordType.EVENT_POPUP_HIDE;
            } else return;

            addEventRecord(record);
        }
    }
}
