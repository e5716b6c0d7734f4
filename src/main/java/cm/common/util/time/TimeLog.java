/*
 * Builds a per-thread tree of timed events and renders it as an HTML timeline. begin adds a child
 * to the calling thread's current event and makes it current. end stamps the end time and moves
 * that thread back to the parent, so the two calls must nest. A root event per thread is created
 * lazily on its first begin. Times are System.nanoTime values measured from the first root
 * created. While disabled, begin returns null and end does nothing. handle serves the same HTML
 * export over HTTP.
 */
package cm.common.util.time;

import cm.common.util.array.ArrayUtils;
import cm.common.util.io.IOHelper;
import cm.common.util.lang.StringHelper;
import cm.common.util.net.http.HttpHandler;
import cm.common.util.net.http.HttpRequest;
import cm.common.util.net.http.HttpResponse;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeLog implements HttpHandler {

	/**
	 * Created lazily by getInstance. Event.getRelativeBeginTime and exportHtml read it directly,
	 * so they assume getInstance has already run.
	 */
	static TimeLog instance;

	boolean enabled;
	Event firstEvent;
	List<Event> rootEvents = new ArrayList<Event>();
	/**
	 * Maps each thread to its innermost open event, or to its root once every event is ended.
	 */
	Map<Thread, Event> threadEventMap = new HashMap<Thread, Event>();

	/**
	 * Horizontal scale of the export. At 5 px per ms, a 20 ms event is 100 px wide.
	 */
	int pixelsPerMs = 5;

	DecimalFormat format0 = new DecimalFormat("###,###,##0");	// >1E+9
	DecimalFormat format1 = new DecimalFormat("0.0");			// >1E+8
	DecimalFormat format2 = new DecimalFormat("0.00");			// >1E+7
	DecimalFormat format3 = new DecimalFormat("0.000");			// >1E+6
	DecimalFormat format4 = new DecimalFormat("0.0000");		// <1E+6

	private static final String EOL = "\r\n";

	private TimeLog() {}

	public static final TimeLog getInstance() {
		return instance == null ? instance = new TimeLog() : instance;
	}

	public static Event begin(String id, String... data) {
		return getInstance().begin0(id, data);
	}

	/**
	 * For example, with thread root R, begin("a") then begin("b") gives R→a→b, with b current.
	 * end(b) makes a current again, and a later begin("c") adds c under a.
	 */
	synchronized Event begin0(String id, String[] data) {
		if(!enabled) {
			return null;
		}

		Thread currentThread = Thread.currentThread();
		Event event = threadEventMap.get(currentThread);

		// The root's beginTime is set when it is constructed here. If it is firstEvent, all
		// relative times count from this moment.
		if(event == null) {
			event = new Event();
			if(firstEvent == null) {
				firstEvent = event;
			}
			event.threadName = currentThread.getName();
			rootEvents.add(event);
		}

		Event subEvent = new Event();
		subEvent.threadName = Thread.currentThread().getName();
		subEvent.id = id;
		subEvent.data = data;
		subEvent.parent = event;
		if(event.events == null) {
			event.events = new ArrayList<TimeLog.Event>();
		}

		event.events.add(subEvent);
		threadEventMap.put(currentThread, subEvent);

		return subEvent;
	}

	public static void end(Event event) {
		getInstance().end0(event);
	}

	/**
	 * Unlike begin, the event passed in matters. If it is not the caller's current event, every
	 * thread is searched and the one whose current event it is gets moved back. If no thread
	 * matches, the caller's own current event is the one closed.
	 */
	synchronized void end0(Event event) {
		if(!enabled) {
			return;
		}

		Thread currentThread = Thread.currentThread();
		Event parent = threadEventMap.get(currentThread);

		// the event may have been begun on another thread
		if(parent != event) {
			for(Thread thread : threadEventMap.keySet()) {
				Event threadEvent = threadEventMap.get(thread);
				if(threadEvent == event) {
					currentThread = thread;
					parent = threadEvent;
					break;
				}
			}
		}

		parent.endTime = System.nanoTime();

		// Pops to the parent, so ending a child before its parent keeps the tree consistent.
		threadEventMap.put(currentThread, parent.parent);
	}

	/**
	 * Collects all descendants in depth-first pre-order, excluding the event itself. For
	 * root{a{b},c} the result is [a, b, c].
	 */
	public static List<Event> asList(Event event, List<Event> result) {
		if(result == null) {
			result = new ArrayList<TimeLog.Event>();
		}
		if(event.events != null) {
			for(Event ev : event.events) {
				result.add(ev);
				if(!ArrayUtils.isEmpty(ev.events)) {
					asList(ev, result);
				}
			}
		}
		return result;
	}

	public synchronized Writer exportHtml(Writer out) throws IOException {
		out.append("<style>"); out.append(EOL);
		out.append(".thread {position: relative; height: 420px}").append(EOL);
		out.append(".t {position: absolute; top: ").append(String.valueOf(388)).append("px; border-left: 1px solid #000000; border-bottom: 1px solid #000000; font-family: serif; font-size: 12px;}").append(EOL);
		out.append(".b {position: absolute; border: 1px solid #000000; font-family: serif; font-size: 12px; word-wrap: break-word;}").append(EOL);
		// Defines classes b0 to b11 for nesting depths. Each deeper level starts 32 px lower and
		// is 32 px shorter, so child bars sit inside their parents. For i=2 that gives top 64,
		// height 320 and rgb(216,239,216).
		for(int i = 0; i < 12; i++) {
			int color = 230 - i * 7;
			out.append(".b").append(String.valueOf(i)).append(" {top: ").append(String.valueOf(i * 32)).append("px; height: ").append(String.valueOf(384 - i * 32)).append("px; background-color: rgb(").append(String.valueOf(color)).append(',').append(String.valueOf(255 - i * 8)).append(',').append(String.valueOf(color)).append(");}").append(EOL);
		}
		out.append("</style>"); out.append(EOL);
		out.append(new Date().toString()).append("<br>").append(EOL);

		for(Event event : TimeLog.instance.rootEvents) {
			out.append("<div class=\"thread\"><strong>").append(event.threadName).append("</strong>").append(EOL);
			out.append("<div>").append(EOL);

			List<Event> events = asList(event, null);
			for(Event ev : events) {
				// An open event has duration -1, which px turns into width 0.
				int width = px(ev.duration());
				String data = ArrayUtils.isZero(ev.data) ? "" : ":" + StringHelper.join(ev.data);
				String title = ev.id + data + " (" + time(ev.getRelativeBeginTime()) + " : " + time(ev.duration()) + ")";
				// A label is shown only when the bar is over 40 px wide, that is at least 9 whole
				// ms at 5 px/ms. Narrower bars show "..." and keep the full text in the tooltip.
				String text = width > 40
					? ev.id + data + "<br>" + time(ev.getRelativeBeginTime()) + " : " + time(ev.duration())
					: "...";

				out
					.append("<div title=\"").append(title).append("\" class='b b").append(String.valueOf(ev.depth())).append("' style='left: ").append(String.valueOf(px(ev.getRelativeBeginTime()))).append("px; width: ").append(String.valueOf(width)).append("px'>")
					.append(text)
					.append("</div>").append(EOL);
			}
			out.append("</div>").append(EOL);

			out.append("<div>").append(EOL);

			// The last event in pre-order sets the axis length. Its end is used if it ended,
			// otherwise its start, and the value is converted from ns to whole ms.
			Event lastEvent = events.isEmpty() ? event : events.get(events.size() - 1);
			long lastEventTime = lastEvent.endTime > 0 ? lastEvent.getRelativeEndTime() : lastEvent.getRelativeBeginTime();
			int width = (int) (lastEventTime / 1000000L);

			// Draws one tick every 100 ms. Each tick is 500 px wide at the default scale, labelled
			// with its ms offset.
			for(int i = 0; i < width; i += 100) {
				out.append("<div class='t' style='width: ").append(String.valueOf(pixelsPerMs * 100)).append("px; left: ").append(String.valueOf(pixelsPerMs * i)).append("'>").append(String.valueOf(i)).append("</div>").append(EOL);
			}
			out.append("</div>").append(EOL);

			out.append("</div>").append(EOL);
		}

		return out;
	}

	/**
	 * Truncates to whole milliseconds before scaling, so 2.9 ms gives 2 * 5 = 10 px.
	 */
	private int px(long nanos) {
		return (int) (nanos / 1000000L * pixelsPerMs);
	}

	/**
	 * Output is always in ms, with fewer decimals for larger values. For example, 1,500,000 ns
	 * falls in the fourth branch and prints "1.500".
	 */
	private String time(long nanos) {
		String text;
		if(nanos > 1000000000) {
			text = format0.format((double) nanos / 1e6);
		}
		else if(nanos > 100000000) {
			text = format1.format((double) nanos / 1e6);
		}
		else if(nanos > 10000000) {
			text = format2.format((double) nanos / 1e6);
		}
		else if(nanos > 1000000) {
			text = format3.format((double) nanos / 1e6);
		}
		else {
			text = format4.format((double) nanos / 1e6);
		}
		return text;
	}

	public void exportHtml(String file) throws IOException {
		Writer out = IOHelper.bufferedWriter(IOHelper.getFile(file));
		try {
			exportHtml(out);
		} finally {
			IOHelper.safeClose(out);
		}
	}

	public static boolean enabled() {
		return getInstance().isEnabled();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Resets each root's beginTime. firstEvent is one of the roots, so later relative times count
	 * from the clear, while threadEventMap is left as it is.
	 */
	public void clear() {
		for(Event event : rootEvents) {
			event.events.clear();
			event.beginTime = System.nanoTime();
		}
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response) throws IOException {
		exportHtml(response.writer());
	}

	public List<Event> getRootEvents() {
		return rootEvents;
	}

	public static class Event {
		public String threadName;
		public String id;
		public String[] data;
		public long beginTime = System.nanoTime();
		public long endTime;

		public transient Event parent;
		public transient List<Event> events;

		/**
		 * Counts parents up to the root. Events directly under a thread root have depth 1.
		 */
		public int depth() {
			return parent == null ? 0 : parent.depth() + 1;
		}

		public long duration() {
			return endTime == 0 ? -1 : endTime - beginTime;
		}

		/**
		 * Finds this event's position by a linear indexOf search in the parent's list, and returns
		 * null for the last child or for a root.
		 */
		public Event getNext() {
			if(parent == null) {
				return null;
			}

			int index = parent.events.indexOf(this);

			if(index < parent.events.size() - 1) {
				return parent.events.get(index + 1);
			}

			return null;
		}

		/**
		 * When there is no next sibling, climbs the ancestors and returns the first following
		 * sibling of any of them.
		 */
		public Event getAnyNext() {
			if(parent == null) {
				return null;
			}
			Event next = getNext();
			if(next != null) {
				return next;
			}
			return parent.getAnyNext();
		}

		public Event getPrev() {
			int index = parent.events.indexOf(this);

			if(index > 0) {
				return parent.events.get(index - 1);
			}

			return null;
		}

		/**
		 * Gives the time since the previous sibling ended, or since the parent began when this is
		 * the first child, or -1 for a root.
		 */
		public long getTimeGapBefore() {
			if(parent == null) {
				return -1;
			}

			if(getPrev() != null) {
				return beginTime - getPrev().endTime;
			}

			return beginTime - parent.beginTime;
		}

		/**
		 * Gives the time until the next sibling, or else until the parent's next sibling. It
		 * returns -1 when neither exists.
		 */
		public long getTimeGapAfter() {
			if(parent == null) {
				return -1;
			}

			if(getNext() != null) {
				return getNext().beginTime - endTime;
			}

			if(parent.getNext() != null) {
				return parent.getNext().beginTime - endTime;
			}

			return -1;
		}

		/**
		 * Measures from firstEvent, the first thread root created, so events from all threads
		 * share one timeline.
		 */
		public long getRelativeBeginTime() {
			return beginTime - instance.firstEvent.beginTime;
		}

		public long getRelativeEndTime() {
			return endTime - instance.firstEvent.beginTime;
		}

		public long getDuration() {
			return endTime == 0 ? -1 : endTime - beginTime;
		}
	}
}
