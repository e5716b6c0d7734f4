/*
 * Records, saves, loads and replays UI test sessions. Recording starts through startRecord or when
 * the screen-shown countdown reaches zero, and it captures a storage snapshot, the session start
 * time and the start screen. save writes the storage bytes, the recorded events and the screens
 * through UiTestingApiData. load reads them back, stopping any recording first, and restores
 * storage. startReplay then resets the screen and clock and hands the events to the IOPlayer,
 * returning to NONE when the sequence finishes.
 */
package cm.common.gdx.uitesting;

import cm.common.gdx.GdxHelper;
import cm.common.gdx.api.common.DragAndDropApi;
import cm.common.gdx.api.common.TimeApi;
import cm.common.gdx.api.screen.Screen;
import cm.common.gdx.api.screen.ScreenApi;
import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.notice.Notice;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.serialize.SerializeHelper;
import cm.common.util.Callable;
import cm.common.util.io.IOHelper;
import cm.common.util.lang.LangHelper;

import com.badlogic.gdx.Gdx;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class UiTestingApi extends AppHandler {
	private static final String FILE_EXTENSION = ".rec";
	/**
	 * The merged mapping lets writeList and readList handle UIEventRecord elements.
	 */
	private static final SerializeHelper.ClassMapping[] mapping = SerializeHelper.getMergedMapping(UIEventRecord.serialization);
	private final StorageManager storageManager;
	private final Recorder recorder;
	private final IOPlayer ioPlayer;
	private State state = State.NONE;
	private Runnable stateChangeRunnable;
	/**
	 * Decremented on every screen-shown notice, and recording starts only when it becomes exactly
	 * 0; for example, a value of 2 starts recording on the second screen shown.
	 */
	private int isStartedByScreenSetup = -1;
	private boolean enableDragAndDrop = true;
	/**
	 * Holds the session being saved or the one last loaded; startReplay reads its start screen,
	 * start time and events.
	 */
	UiTestingApiData data = new UiTestingApiData();

	public UiTestingApi() {
		storageManager = new StorageManager();
		recorder = new Recorder();
		ioPlayer = new IOPlayer();
		storageManager.register();
	}

	/**
	 * Every state change goes through here, so the optional callback runs after the new state is
	 * stored.
	 */
	private void setState(final State state) {
		this.state = state;
		if (stateChangeRunnable != null) stateChangeRunnable.run();
	}

	public State getState() {
		return state;
	}

	public void setStateChangeRunnable(final Runnable stateChangeRunnable) {
		this.stateChangeRunnable = stateChangeRunnable;
	}

	@Override
	public void create() {
		super.create();
		if (GdxHelper.isDesktop()) {
			consumeEventsFor(DragAndDropApi.class);
		}

		// Screen notices drive the countdown in consumeNotice. Drag-and-drop notices are consumed
		// only on desktop, so dropping a file to replay works only there.
		consumeEventsFor(ScreenApi.class);
		// On an uncaught exception during recording, dump the recording to a file
		LangHelper.setUncaughtExceptionCallable(new Callable.CPRBoolean<Throwable>() {
			@Override
			public boolean call(final Throwable arg) {
				// Only a recording in progress is dumped, to exception_<millis>.rec: the working
				// directory on desktop, external storage elsewhere. The callback returns true
				// whether or not a dump happened.
				if (getState() == State.RECORDING) {
					stopRecord();
					LangHelper.getRootCause(arg).printStackTrace();
					String string = "exception_" + System.currentTimeMillis() + FILE_EXTENSION;
					if (GdxHelper.isDesktop()) {
						save(new File(string));
					} else {
						save(Gdx.files.external(string).file());
					}
				}
				return true;
			}
		});
	}

	@Override
	public void consumeNotice(final Notice notice) {
		super.consumeNotice(notice);
		if (notice.is(ScreenApi.EVENT_SCREEN_SHOWN)) {
			isStartedByScreenSetup--;
			if (isStartedByScreenSetup == 0) {
				startRecord();
			}
			return;
		}

		// A dropped file is loaded and replayed only when drag-and-drop is enabled and its name
		// ends with ".rec"; other files are ignored.
		if (notice.is("DragAndDropApi.EVENT_DRAG_AND_DROP_SINGLE_FILE")) {
			File file = notice.getArg(File.class, 0);
			if (enableDragAndDrop && file.getName().endsWith(FILE_EXTENSION)) {
				load(file);
				startReplay();
			}
			return;
		}
	}

	public void setEnableDragAndDrop(final boolean enableDragAndDrop) {
		this.enableDragAndDrop = enableDragAndDrop;
	}

	/**
	 * The state is set first so the callback sees RECORDING. The storage snapshot, start time and
	 * start screen are then kept for replay.
	 */
	public void startRecord() {
		System.out.println("UiTestingApi.startRecord()");
		setState(State.RECORDING);
		recorder.start();
		storageManager.setCurrentStorageState();
		data.recordSessionStartTime = App.get(TimeApi.class).getStartTime();
		data.startScreen = (Class<Screen>) App.get(ScreenApi.class).getScreen().getClass();
	}

	/**
	 * The end screen is captured before the recorder stops.
	 */
	public void stopRecord() {
		setState(State.NONE);
		data.endScreen = (Class<Screen>) App.get(ScreenApi.class).getScreen().getClass();
		recorder.stop();
	}

	/**
	 * IO errors are printed and swallowed, so the caller gets no failure signal.
	 */
	public void save(final File file) {
		try {
			save(IOHelper.bufferedOutput(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean loadTest(final File file) {
		new UiTestingApi().load(file);
		return true;

	}

	/**
	 * Storage bytes and events are refreshed from the live state just before writing, and the
	 * stream is closed even if writing fails.
	 */
	private void save(final OutputStream stream) throws IOException {
		try {
			data.storagesBinaryArrays = getStorageByteArray();
			data.eventBundle = getEventsBundle();
			data.write(stream);
		} finally {
			IOHelper.safeClose(stream);
		}
	}

	List<UIEventRecord> getEventsBundle() {
		return recorder.getEventBundle();
	}

	byte[] getStorageByteArray() throws IOException {
		IOHelper.ByteArrayDataOutputStream output = IOHelper.getByteArrayDataOutputStream();
		storageManager.save(output);
		return output.toByteArray();
	}

	/**
	 * The stream is closed only after a successful read. Storage is restored only when the file
	 * held storage bytes.
	 */
	private void load(final InputStream stream) throws IOException {

		data.read(stream);
		IOHelper.safeClose(stream);
		if (data.storagesBinaryArrays != null) {
			storageManager.load(new ByteArrayInputStream(data.storagesBinaryArrays));
		}
	}

	/**
	 * Does nothing unless the state is NONE, so a call during recording or replay is ignored. The
	 * screen and clock are reset to the recorded values before the events play.
	 */
	public void startReplay() {

		if (getState() == State.NONE) {
			setState(State.REPLAY);
			App.get(ScreenApi.class).setScreen(data.startScreen);
			App.get(TimeApi.class).setStartTime(data.recordSessionStartTime);
			ioPlayer.setSequenceDoneCall(new Runnable() {

				@Override
				public void run() {
					setState(State.NONE);
				}
			});
			ioPlayer.playBundle(data.eventBundle);
		}
	}

	/**
	 * An active recording is stopped, capturing its end screen, before the file's contents replace
	 * data.
	 */
	public void load(final File file) {
		if (getState() == State.RECORDING) stopRecord();

		try {
			load(IOHelper.bufferedInput(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public enum State {
		NONE, RECORDING, REPLAY;
	}

	public static class UiTestingApiData {
		public List<UIEventRecord> getEventBundle() {
			return eventBundle;
		}

		byte[] storagesBinaryArrays;
		List<UIEventRecord> eventBundle;
		long recordSessionStartTime;
		Class<Screen> startScreen;
		Class<Screen> endScreen;

		/**
		 * The field order here must match read exactly: start time, start screen, end screen,
		 * storage bytes, then the event list encoded with the UIEventRecord mapping.
		 */
		public void write(final OutputStream stream) throws IOException {
			SerializeDataOutput output = new SerializeDataOutput(stream);

			output.writeLong(recordSessionStartTime);
			output.writeObject(startScreen);
			output.writeObject(endScreen);
			output.writeObject(storagesBinaryArrays);
			output.writeList(eventBundle, mapping);
		}

		public void read(final InputStream stream) throws IOException {

			SerializeDataInput input = new SerializeDataInput(stream);
			recordSessionStartTime = input.readLong();
			startScreen = (Class<Screen>) input.readObject();
			endScreen = (Class<Screen>) input.readObject();
			storagesBinaryArrays = (byte[]) input.readObject();
			eventBundle = input.readList(mapping);

		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((endScreen == null) ? 0 : endScreen.hashCode());
			result = prime * result + ((eventBundle == null) ? 0 : eventBundle.hashCode());
			result = prime * result + (int) (recordSessionStartTime ^ (recordSessionStartTime >>> 32));
			result = prime * result + ((startScreen == null) ? 0 : startScreen.hashCode());
			// Arrays.hashCode and Arrays.equals compare storage bytes by content, unlike the
			// reference comparison of array equals.
			result = prime * result + Arrays.hashCode(storagesBinaryArrays);
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			UiTestingApiData other = (UiTestingApiData) obj;
			if (endScreen == null) {
				if (other.endScreen != null) return false;
			} else if (!endScreen.equals(other.endScreen)) return false;
			if (eventBundle == null) {
				if (other.eventBundle != null) return false;
			} else if (!eventBundle.equals(other.eventBundle)) return false;
			if (recordSessionStartTime != other.recordSessionStartTime) return false;
			if (startScreen == null) {
				if (other.startScreen != null) return false;
			} else if (!startScreen.equals(other.startScreen)) return false;
			if (!Arrays.equals(storagesBinaryArrays, other.storagesBinaryArrays)) return false;
			return true;
		}
	}

}
