/*
 * Turns incoming notices into analytics calls: a subclass supplies an array of AnalyticsEvent
 * mappings, and consumeNotice runs every mapping whose notice id matches, all under one lock. Each
 * mapping checks its conditions, builds an event name from its params and the notice arguments,
 * gathers key/value properties through injectors into a shared PropertiesHelper, then passes name
 * and properties to analyticsApi. The helper, its map and the outer StringBuilder are reused
 * across all mappings and notices, so they are touched only inside the lock, and the map is
 * emptied after every mapping. setEventMapping and analyticsApi must be set before the first
 * notice arrives.
 */
package cm.common.gdx.api.common;

import cm.common.gdx.creation.TextProvider;
import cm.common.gdx.notice.Notice;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.lang.StringHelper;
import cm.common.util.math.NumericHolder;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsConsumer extends NoticeHandler {

	/**
	 * Combines injectors so they run in the given order; a later one writing the same key replaces
	 * the earlier value.
	 */
	protected static PropertiesInjector sum(PropertiesInjector ... vars) {
		return new MultipleProperties(vars);
	}


	public static final ConditionChecker and(final ConditionChecker ... values){
		return ConditionChecker.Methods.and(values);
	}

	/**
	 * Passes as soon as one checker passes, without evaluating the rest; with no checkers it
	 * rejects every notice.
	 */
	public static final ConditionChecker or(final ConditionChecker ... values){
		return new ConditionChecker() {
			@Override
			public boolean checkCondition(Notice notice) {
				for (ConditionChecker check : values) {
					if(check.checkCondition(notice)) return true;
				}
				return false;
			}
		};
	}

	/**
	 * Receives every built event; it must be assigned before notices arrive, because
	 * sendFlurryNotice calls it without a null check.
	 */
	public AnalyticsApi analyticsApi;

	/**
	 * Scanned in order for each notice; one notice id may appear in several entries, and each
	 * matching entry produces its own event.
	 */
	protected AnalyticsEvent[] eventMapping;

	/**
	 * Shared by every AnalyticsEvent for building names; concatenateEventId resets it, and the
	 * lock in consumeNotice keeps two notices from building at once.
	 */
	private final StringBuilder sb = new StringBuilder(64);

	/**
	 * A single instance per consumer carries the current notice and the properties being collected
	 * for the mapping in progress.
	 */
	public class PropertiesHelper {
		private Notice notice;

		private final HashMap<String, String> paramsMap = new HashMap<String, String>(10);

		private PropertiesHelper(){

		}
		
		public final Notice getNotice() {
			return notice;
		}

		public final Map<String, String> getMap(){
			return paramsMap;
		}

		public final void put(String assocName, Object val){
			put(assocName, val, null);
		}

		/**
		 * The optional mapper converts the value first; the result is stored through
		 * String.valueOf, so a null from either side becomes the text "null".
		 */
		public final void put(String assocName, Object val, Callable.CRP<Object, Object> rebiindObject){
			paramsMap.put(assocName, String.valueOf(rebiindObject != null ? rebiindObject.call(val) : val));
		}
		
		public final void put(int index, String assocName) {
			put(index, assocName, null);
		}
		
		/**
		 * Reads the notice argument at index; for example, put(1, "score") on a notice with
		 * arguments ("lvl", 40) stores score=40.
		 */
		public final void put(int index, String assocName, Callable.CRP<Object, Object> rebiindObject) {
			put(assocName, notice.getArg(index), rebiindObject);
		}
		
		public <T> T getArg(Class<T> cl, int index){
			return notice.getArg(cl, index);
		}
	}
	
	public static interface PropertiesInjector {
		void addProperties(PropertiesHelper helper);
	}
	
	public class AnalyticsEvent {

		public final String noticeId;
		public final Object[] params;
		/**
		 * When AnalyticsEventMapper.setup assigns it, it returns true only the first time a given
		 * built name is seen.
		 */
		protected Callable.CP2RBoolean<Notice, String> usedOnce;
		protected boolean onceOccuedEvent;
		private PropertiesInjector injector;
		private ConditionChecker conditionChecker;

		/**
		 * This event occureds only once, future occurations are ignored
		 * @return
		 */
		public AnalyticsEvent setOnceOccured(){
			onceOccuedEvent = true;
			return this;
		}
		
		/**
		 * Params are concatenated into the event id: Integer - index of a notice argument,
		 * ValueProvider, TextProvider, NumericHolder - their values, anything else - its string form
		 * @param event
		 * @param params
		 */
		public AnalyticsEvent(String event, Object ... params) {
			this(event, null, null, params);
		}
		
		public AnalyticsEvent(String event, PropertiesInjector injector, Object ... params) {
			this(event, injector, null, params);
		}
		
		public AnalyticsEvent(String event, ConditionChecker conditionChecker, Object ... params) {
			this(event, null, conditionChecker, params);
		}
		
		/**
		 * params define the event name as described above; the injector adds properties, and
		 * conditionChecker must pass before anything is sent. Either may be null.
		 */
		public AnalyticsEvent(String eventId, PropertiesInjector injector, ConditionChecker conditionChecker, Object ... params) {
			this.noticeId = eventId;
			this.injector = injector;
			this.conditionChecker = conditionChecker;
			this.params = params;
			for (Object object : this.params) {
				if(object instanceof PropertiesInjector){
				}
			}
		}
		
		@SuppressWarnings("unused")
		private boolean assertEvent() {
			if(params != null && params.length > 0){
				for (Object object : params) {
					if(object instanceof PropertiesInjector
							|| object instanceof ConditionChecker 
							|| object == null){
						System.err.println("Wrong param object class: " + object.getClass());
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * True means skip. That happens only for once-only events that have a usedOnce callback,
		 * and only when the callback reports the name as already recorded; without a callback,
		 * once-only events are sent every time.
		 */
		protected boolean isUsedOnce(Notice notice, String eventId) {
			if(onceOccuedEvent && eventId != null) {
				return usedOnce != null ? !usedOnce.call(notice, eventId) : false;
			}
			return false;
		}

		/**
		 * Conditions come first so that rejected notices leave no once-only mark, and the once
		 * check comes before the injectors so skipped events cost no property work. Exceptions are
		 * printed and swallowed, so one failing mapping doesn't stop the mappings after it.
		 */
		private void processNotice(PropertiesHelper helper){
			Notice notice = helper.notice;
			if (notice.is(noticeId)) {
				try {
					if(!checkCondition(notice)) return;
						if(conditionChecker != null && !conditionChecker.checkCondition(notice)) {
							return;
						}

						String newEvent = concatenateEventId(notice);
						// With the mapper's callback, this check also records the name, so a
						// failure later in this method still counts as the one occurrence.
						if(isUsedOnce(notice, newEvent)) return;

						if(injector != null) {
							injector.addProperties(helper);
						}
						// Subclass properties are added after the injector's, so they win on
						// duplicate keys.
						addProperties(helper);
						sendFlurryNotice(newEvent, helper.paramsMap);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This runs after sending or a failure, so properties never carry over to the
					// next mapping entry.
					helper.paramsMap.clear();
				}
			}
		}

		/**
		 * The notice id itself isn't part of the result: with params ("level_", 0) and argument 0
		 * equal to 3, the name is "level_3"; with no params it is empty unless postConcatenation
		 * appends something.
		 */
		private String concatenateEventId(Notice notice) {
			sb.setLength(0);
			
			if(useConcatenation()) {
				final Object[] args = notice.getArgs();
			
				for (Object param : params) {
					concatenateParams(notice, args, param, sb);
				}
			}
			postConcatenation(notice, sb);
			return sb.toString();
		}

		/**
		 * Integer params are taken as argument indexes, never as literal numbers to append.
		 */
		private void concatenateParams(Notice notice, final Object[] args, Object param, StringBuilder sb) {
			if(param == null) {
				sb.append("NULL");
			} else 	if(param instanceof Integer){
				int index = (Integer)param;
				sb.append(getParameter(args, index));
			} else if(param instanceof ValueProvider) {
				ValueProvider valuesFrom = ((ValueProvider)param);
				sb.append(StringHelper.valueOf(valuesFrom.getValue(notice)));
			} else if(param instanceof TextProvider) {
				sb.append(((TextProvider)param).getText());
			} else if(param instanceof NumericHolder) {
				sb.append(StringHelper.valueOf(((NumericHolder)param).getValue()));
			} else {
				sb.append(param);
			}
		}

		private String getParameter(Object[] args, int index) {
			// An out-of-range index yields "MISSING ARG n" in the name instead of failing; for
			// example, index 2 on a two-argument notice gives "MISSING ARG 2".
			return ArrayUtils.isValidIndex(args, index) ? String.valueOf(args[index]) : "MISSING ARG " + index;
		}

		/**
		 * The hooks below let a subclass of AnalyticsEvent add a gate, append to the name, turn
		 * off param concatenation or add properties; the defaults pass everything or do nothing.
		 */
		protected boolean checkCondition(Notice notice) {
			return true;
		}

		protected void postConcatenation(Notice notice, StringBuilder sb) {
		}

		protected boolean useConcatenation() {
			return true;
		}

		protected void addProperties(PropertiesHelper helper) {

		}
	}


	/**
	 * The map is copied because the helper clears its own map right after this returns; an empty
	 * map goes to the one-argument logEvent instead.
	 */
	protected void sendFlurryNotice(String newEvent, Map<String, String> paramsMap) {
		if(paramsMap.isEmpty()) {
			analyticsApi.logEvent(newEvent);
		} else{
			analyticsApi.logEvent(newEvent, new HashMap<String, String>(paramsMap));
		}
	}


	protected void setEventMapping(AnalyticsEvent ... mapping) {
		this.eventMapping = mapping;
	}


	/**
	 * The id scan runs outside the lock to drop unrelated notices cheaply; inside the lock the
	 * shared helper is pointed at the notice, every mapping processes it, and then noticeProcessed
	 * runs once.
	 */
	@Override
	public void consumeNotice(Notice notice) {
		if(!isSuitableNotice(notice)) {
			return;
		}
		synchronized (lock ) {
			propertiesHelper.notice = notice;
			for (AnalyticsEvent analyticsEvent : this.eventMapping) {
				analyticsEvent.processNotice(propertiesHelper);
			}
			noticeProcessed(notice);
		}
	}

	/**
	 * propertiesHelper and sb are reused across notices, so lock guards both.
	 */
	private final PropertiesHelper propertiesHelper = new PropertiesHelper();
	private final Object lock = new Object();

	/**
	 * True if any mapping's id matches; a notice with no match never takes the lock or reaches
	 * noticeProcessed.
	 */
	private boolean isSuitableNotice(Notice notice) {
		for (AnalyticsEvent aevent : this.eventMapping) {
			if(notice.is(aevent.noticeId)){
				return true;
			}
		}

		return false;
	}

	/**
	 * Called once per suitable notice, after all mappings have run, while still inside the lock.
	 */
	protected void noticeProcessed(Notice notice) {
		
	}

	private static class MultipleProperties implements PropertiesInjector{
		
		private final PropertiesInjector[] subProperties;

		public MultipleProperties(PropertiesInjector ... subProperties) {
			this.subProperties = subProperties;
		}

		@Override
		public void addProperties(PropertiesHelper helper) {
			for (PropertiesInjector property : subProperties) {
				property.addProperties(helper);
			}
		}
		
	}
	
	/**
	 * Calls its provider anew for each processed notice, so the property holds the value current
	 * at that moment.
	 */
	public class SingleProperty implements PropertiesInjector {

		private final String name;
		private final Callable.CR<Object> provider;

		public SingleProperty(String name, Callable.CR<Object> provider) {
			this.name = name;
			this.provider = provider;
		}

		@Override
		public final void addProperties(PropertiesHelper helper) {
			helper.put(name, provider.call());
		}
		
	}
	
}
