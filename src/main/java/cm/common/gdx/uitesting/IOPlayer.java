/*
 * Replays a recorded list of UI events through the libGDX Timer, with each task scheduling the
 * next one before performing its own event. Input records are fed into InputApi. Screen and popup
 * records are not replayed; they are added to an expected list. While playing, screen notices are
 * collected into a received list, and after each input event other than a mouse move the two lists
 * are compared and cleared. A mismatch stops playback. Every ending unregisters the notice
 * consumer and calls the optional callback: an empty bundle, the last record, or a failed check.
 */
package cm.common.gdx.uitesting;

import cm.common.gdx.api.input.InputApi;
import cm.common.gdx.api.screen.ScreenApi;
import cm.common.gdx.app.App;
import cm.common.gdx.notice.Notice;
import cm.common.gdx.notice.NoticeConsumer;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.util.array.ArrayUtils;

import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class IOPlayer implements NoticeConsumer {

    /**
     * Called whenever a sequence ends, including an empty bundle and a failed check.
     */
    private Runnable sequenceDoneCall;
    /**
     * Notice records from the bundle that are expected since the last check.
     */
    private List<UIEventRecord> awaitingEvents = new ArrayList<>();
    /**
     * Screen notices actually observed since the last check.
     */
    private List<UIEventRecord> receivedEvents = new ArrayList<>();
    private boolean isRunning = false;

    public void playBundle(final List<UIEventRecord> bundle) {
        final InputApi inputApi = App.get(InputApi.class);
        // A copy, so the caller's list is not consumed; every chained task shares and shrinks this
        // copy.
        final ArrayList<UIEventRecord> events = new ArrayList<>(bundle);
        if (!events.isEmpty()) {
            isRunning = true;
            NoticeHandler.consumeEventsFor(this, ScreenApi.class);
            UIEventRecord firstRecord = events.remove(0);
            // Record delays are in milliseconds and Timer takes seconds, so a delay of 250
            // schedules at 0.25.
            Timer.schedule(getTask(inputApi, firstRecord, events), firstRecord.delay / 1000f);
        } else {
            sequenceDone();
        }
    }

    private void sequenceDone() {
        isRunning = false;
        NoticeHandler.removeConsumeEventsFor(this, ScreenApi.class);
        if (sequenceDoneCall != null) {
            sequenceDoneCall.run();
        }
    }

    private Timer.Task getTask(final InputApi inputApi, final UIEventRecord uiEventRecord,
                               final ArrayList<UIEventRecord> copy) {
        return new Timer.Task() {
            @Override
            public void run() {
                // After a failed check the next task was already scheduled; this guard makes it do
                // nothing.
                if (!isRunning) {
                    return;
                }
                // The next record is scheduled before this event runs, so each delay counts from
                // the start of the previous task.
                boolean isDone = copy.isEmpty();
                if (!isDone) {
                    UIEventRecord next = copy.remove(0);
                    Timer.schedule(getTask(inputApi, next, copy), next.delay / 1000f);
                }

                // Notice records and mouse moves skip the check. For TOUCH_UP, then
                // EVENT_SCREEN_SHOWN(X), then TOUCH_DOWN, X is expected by the time TOUCH_DOWN
                // runs, and receivedEvents must then hold exactly X.
                boolean withAssert = true;
                switch (uiEventRecord.eventType) {
                    case TOUCH_DOWN:
                        inputApi.touchDown(
                                uiEventRecord.arg0,
                                uiEventRecord.arg1,
                                uiEventRecord.arg2,
                                uiEventRecord.arg3);
                        break;
                    case TOUCH_DRAGGED:
                        inputApi.touchDragged(
                                uiEventRecord.arg0,
                                uiEventRecord.arg1,
                                uiEventRecord.arg2);
                        break;
                    case MOUSE_MOVED:
                        withAssert = false;
                        inputApi.mouseMoved(
                                uiEventRecord.arg0,
                                uiEventRecord.arg1);
                        break;
                    case TOUCH_UP:
                        inputApi.touchUp(
                                uiEventRecord.arg0,
                                uiEventRecord.arg1,
                                uiEventRecord.arg2,
                                uiEventRecord.arg3);
                        break;
                    case KEY_DOWN:
                        inputApi.keyDown(
                                uiEventRecord.arg0);
                        break;
                    case KEY_TYPED:
                        inputApi.keyTyped(
                                (char) uiEventRecord.arg0);
                        break;
                    case KEY_UP:
                        inputApi.keyUp(
                                uiEventRecord.arg0);
                        break;
                    case SCROLLED:
                        inputApi.scrolled(
                                uiEventRecord.arg0);
                        break;
                    case EVENT_SCREEN_SHOWN:
                    case EVENT_POPUP_SHOWN:
                    case EVENT_POPUP_HIDE:
                        withAssert = false;
                        addAwaitingEvent(uiEventRecord);
                        break;
                }

                // When a notice record is the last in the bundle, isDone ends the run without
                // checking it.
                if (withAssert && !assertEvents()) {
                    isRunning = false;
                    isDone = true;
                }

                if (isDone) {
                    sequenceDone();
                }
            }
        };
    }

    public void setSequenceDoneCall(Runnable sequenceDoneCall) {
        this.sequenceDoneCall = sequenceDoneCall;
    }

    @Override
    public void consumeNotice(Notice notice) {
        UIEventRecord record = new UIEventRecord();
        // Argument 0 of the notice is a Class; only its name is kept for comparison.
        record.className = notice.getArg(Class.class, 0).getName();
        if (notice.is(ScreenApi.EVENT_SCREEN_SHOWN)) {
            record.eventType = UIEventRecord.UIEventRecordType.EVENT_SCREEN_SHOWN;
        } else if (notice.is(ScreenApi.EVENT_POPUP_SHOWN)) {
            record.eventType = UIEventRecord.UIEventRecordType.EVENT_POPUP_SHOWN;
        } else if (notice.is(ScreenApi.EVENT_POPUP_HIDE)) {
            record.eventType = UIEventRecord.UIEventRecordType.EVENT_POPUP_HIDE;
        } else return;

        receivedEvents.add(record);
    }

    private boolean assertEvents() {
        // Entries count as equal only when both type and a non-null class name match; delay and
        // the arg fields are ignored.
        boolean isAssertionSuccessful = ArrayUtils.equals(receivedEvents, awaitingEvents, new Comparator<UIEventRecord>() {
            @Override
            public int compare(UIEventRecord o1, UIEventRecord o2) {
                return o1.eventType == o2.eventType && o1.className != null && o1.className.equals(o2.className) ?
                        0 : -1;
            }
        });
        if (!isAssertionSuccessful) {
            System.err.println("=== Events assertion failed ===");
            System.err.println("Expected: " + awaitingEvents.toString());
            System.err.println("Received: " + receivedEvents.toString());
            System.err.println("=== === === === === === === ===");
        }
        // Both lists are cleared whatever the result, so each check covers only the events since
        // the previous one.
        receivedEvents.clear();
        awaitingEvents.clear();
        return isAssertionSuccessful;
    }

    private void addAwaitingEvent(UIEventRecord eventRecord) {
        awaitingEvents.add(eventRecord);
    }
}
