/*
 * Supplies building blocks for subclasses that map notices to analytics events: factories for
 * properties, condition checkers, value mappers and range bucketing, plus persistent once-only
 * tracking. setup registers a key/value storage with PersistenceApi; if senders were given through
 * register, it also hooks every mapping's once-only callback to that storage and calls
 * consumeEventsFor with those senders. A mapping marked setOnceOccured is then sent only the first
 * time its built name appears, with the mark kept in storage, and the storage is flagged as
 * updated after each handled notice. register must run before setup for once-only tracking to
 * happen, and setEventMapping must precede setup when senders are registered.
 */
package cm.common.gdx.api.common;

import cm.common.gdx.app.App;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.Notice;
import cm.common.serialize.StringKeyArrayMapStorable;
import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.lang.Allocation;
import cm.common.util.math.NumericHolder;

public class AnalyticsEventMapper extends AnalyticsConsumer implements SetupListener{


	/**
	 * Checkers built with Boolean true and Notice.ICheck.EQUALS against notice argument 0, 1 or 2.
	 */
	protected static ConditionChecker trueEquals0 = check(Boolean.valueOf(true), Notice.ICheck.EQUALS, 0);
	protected static ConditionChecker trueEquals1 = check(Boolean.valueOf(true), Notice.ICheck.EQUALS, 1);
	protected static ConditionChecker trueEquals2 = check(Boolean.valueOf(true), Notice.ICheck.EQUALS, 2);
	
	/**
	 * Gives the ordinal of the enum at argument 0 plus one, so the first constant yields 1; the
	 * next provider does the same for argument 1.
	 */
	protected static ValueProvider enumIdValueProvider0 = new ValueProvider() {

		@Override
		public int getValue(Notice notice) {
			return notice.getArg(Enum.class, 0).ordinal() + 1;
		}
	};

	protected static ValueProvider enumIdValueProvider1 = new ValueProvider() {

		@Override
		public int getValue(Notice notice) {
			return notice.getArg(Enum.class, 1).ordinal() + 1;
		}
	};

	/**
	 * Property mapper that replaces a NumericHolder argument with its value; any other type fails
	 * the cast, which processNotice catches and prints.
	 */
	protected static final Callable.CRP<Object, Object> numericHolderMapper = new Callable.CRP<Object, Object>() {
		@Override
		public Object call(Object value) {
			return ((NumericHolder)value).getValue();
		}
	};

	/**
	 * Enum-to-ordinal mappers: offset 0 gives the raw ordinal, and offset 1 counts from 1.
	 */
	protected static final Callable.CRP<Object, Object> enumIdMapping0 = enumIdMapping();
	protected static final Callable.CRP<Object, Object> enumIdMapping1 = enumIdMapping(1);
	
	/**
	 * Returns the first variant whose number after '-' exceeds value; a variant with '>' but no
	 * '-' is returned as soon as it is reached. With {"0-10","10-50",">50"}, 30 gives "10-50" and
	 * 70 gives ">50"; with no match, the value itself comes back as text. Variants are tried in
	 * order, so they belong in ascending order.
	 */
	public static String getRange(int value, String[] variants){
		for (String variant : variants) {
			if(variant.indexOf('-') != -1) {
				if(value < Integer.valueOf(variant.substring(variant.indexOf('-') + 1))){
					return variant;
				} 
			} else if (variant.indexOf('>') != -1) {
				return variant;
			}
		} 
		return String.valueOf(value);
	}

	/**
	 * Buckets by upper bound: returns the first bound strictly above val, otherwise "max", and a
	 * null val counts as 0. With {10, 50}, both 10 and 30 give "50", and 60 gives "max".
	 */
	protected final String getRange(Integer val, int[] variants){
		if(val == null) {
			val = 0;
		}	
		for (Integer variant : variants) {
			if(val.intValue() < variant.intValue()){
				return String.valueOf(variant);
			} 
		} 
		
		return "max";
	}

	/**
	 * Store for once-only marks and counters, keyed by built event name or by a caller's key; only
	 * setup assigns it.
	 */
	protected StringKeyArrayMapStorable storage;
	/**
	 * A null value makes setup stop right after registering the storage, leaving every mapping
	 * without a once-only callback.
	 */
	protected Class<?>[] senders;

	@Override
	public void setup() {
		storage = App.get(PersistenceApi.class).register(new StringKeyArrayMapStorable("fnm.bndr"));
		
		if(senders == null) {
			// Do not listen others, nothing special
			return;
		}

		// Every mapping gets the callback, but isUsedOnce consults it only for mappings marked
		// with setOnceOccured.
		for (AnalyticsEvent analyticsEvent : eventMapping) {
			analyticsEvent.usedOnce = storageUsed ;
		}
		
		consumeEventsFor(senders);
	}

	private boolean checkConsumers() {
		boolean ret = true;
		
		for (AnalyticsEvent analyticsEvent : eventMapping) {
			
		}
		
		return ret;
	}

	/**
	 * Bridges AnalyticsEvent.isUsedOnce to the storage; the notice is ignored and the built name
	 * serves as the key.
	 */
	private Callable.CP2RBoolean<Notice, String> storageUsed = new Callable.CP2RBoolean<Notice, String>() {
		@Override
		public boolean call(Notice notice, String assoc) {
			return storageUsedOnce(assoc);
		}
	};

	/**
	 * Reads without writing: it is true once storageUsedOnce has marked the key.
	 */
	protected final boolean isStorageUsedOnce(String assoc) {
		return storage.getByte(assoc) == 1;
	}
	
	/**
	 * Returns true and stores 1 when the key's byte is 0, and false on later calls;
	 * noticeProcessed then flags the storage as updated.
	 */
	protected final boolean storageUsedOnce(String assoc) {
		if(storage.getByte(assoc) == 0) {
			storage.putValue(assoc, Byte.valueOf((byte) 1));
			return true;
		}
		return false;
	}


	@Override
	protected void noticeProcessed(Notice notice) {
		super.noticeProcessed(notice);
		storage.markUpdated();
	}

	/**
	 * Counter helper: a stored 4 becomes 5, which is written back and returned.
	 */
	protected final int storageIncrementKey(String assoc) {
		int increasedVal = storage.getInteger(assoc) + 1;
		storage.putValue(assoc, Integer.valueOf(increasedVal));
		return increasedVal;
	}

	protected final void register(Class<?> ... senders){
		this.senders = senders;
	}

	protected static Callable.CRP<Object, Object> findAndShift(final Object ... array) {
		return new Callable.CRP<Object, Object>() {

			@Override
			public Object call(Object value) {
				return ArrayUtils.findAndShift(value, array);
			}
		};
	}
	
	protected static Callable.CRP<Object, Object> enumIdMapping() {
		return enumIdMapping(0);
	}
	
	/**
	 * Maps an enum to its ordinal plus disposition; for example, the third constant with
	 * disposition 1 gives 3. A non-enum gives null, which is stored as "null".
	 */
	protected static Callable.CRP<Object, Object> enumIdMapping(final int disposition) {
		return new Callable.CRP<Object, Object>() {

			@Override
			public Object call(Object value) {
				return value.getClass().isEnum() ? (((Enum<?>)value).ordinal() + disposition) : null;
			}
		};
	}
	
	/**
	 * property(index, key) copies notice argument index into key on every event, while
	 * property(key, value) stores a fixed value; both take an optional mapper that is applied
	 * before conversion to text.
	 */
	protected static PropertiesInjector property(int eventFieldId, String keyName) {
		return property(eventFieldId, keyName, null);
	}

	protected static PropertiesInjector property(int eventFieldId, String keyName, Callable.CRP<Object, Object> propertyMapper) {
		return new NoticeProperty(eventFieldId, keyName, propertyMapper);
	}

	protected static PropertiesInjector property(String keyName, Object value) {
		return property(keyName, value, null);
	}

	protected static PropertiesInjector property(String keyName, Object value, Callable.CRP<Object, Object> propertyMapper) {
		return new ValueProperty(keyName, value, propertyMapper);
	}

	/**
	 * Int checks treat value as the threshold and eventId as the argument index; with a parser the
	 * raw argument is turned into an int first, otherwise it is read as an Integer.
	 */
	protected static ConditionChecker check(int value, Check equals, int eventId, IntParser parser) {
		return new IntChecker(value, eventId, equals, parser);
	}
	
	protected static ConditionChecker check(int value, Check equals, int eventId) {
		return new IntChecker(value, eventId, equals, null);
	}
	
	protected static ConditionChecker check(Object value, Notice.ICheck check, int eventId) {
		return new InstanceChecker(value, check, eventId);
	}

	protected static ConditionChecker check(Object[] value, Notice.ICheck check, int eventId) {
		return new InstanceArrayChecker(value, check, eventId);
	}

	/**
	 * Compares the provider's number, rather than a notice argument, against value.
	 */
	protected static ConditionChecker check(int value, Check check, ValueProvider valuesFrom) {
		return new ValueProviderChecker(value, check, valuesFrom);
	}

	private static final class NoticeProperty implements PropertiesInjector {
		private final String keyName;
		private final int eventFieldId;
		Callable.CRP<Object, Object> propertyMapper;
		
		private NoticeProperty(int eventFieldId, String keyName, Callable.CRP<Object, Object> propertyMapper) {
			this.keyName = keyName;
			this.eventFieldId = eventFieldId;
			this.propertyMapper = propertyMapper;
		}

		@Override
		public void addProperties(PropertiesHelper helper) {
			helper.put(eventFieldId, keyName, propertyMapper);
		}
		
	}
	
	private static final class ValueProperty implements PropertiesInjector {
		private final String key;
		private final Object value;
		Callable.CRP<Object, Object> propertyMapper;
		
		private ValueProperty(String key, Object value, Callable.CRP<Object, Object> propertyMapper) {
			this.key = key;
			this.value = value;
			this.propertyMapper = propertyMapper;
		}

		@Override
		public void addProperties(PropertiesHelper helper) {
			helper.put(key, value, propertyMapper);
		}
	}
	
	public static interface IntParser{
		int parseInt(Object value);
	}
	
	public static enum Check {
		NOT_EQUALS, EQUALS, LESS, MORE, MORE_OR_EQUALS, LESS_OR_EQUALS;
	
		/**
		 * from is the observed number and value the threshold: MORE passes when from > value, so
		 * check(5, Check.MORE, 0) passes when argument 0 is 6 and fails when it is 5.
		 */
		public static boolean intCheck(int value, int from, Check equals){
			switch (equals) {
			case MORE:
				return from > value;
			case LESS:
				return from < value;
			case MORE_OR_EQUALS:
				return from >= value;
			case LESS_OR_EQUALS:
				return from <= value;
			case EQUALS:
				return from == value;
			case NOT_EQUALS:
				return from != value;
			default:
				return false;
			}
		}
	}

	public static class ValueProviderChecker implements ConditionChecker {
		private final int value;
		private final Check check;
		private final ValueProvider provider;

		public ValueProviderChecker(int value, Check check, ValueProvider provider) {
			this.value = value;
			this.check = check;
			this.provider = provider;
		}

		@Override
		public boolean checkCondition(Notice notice) {
			return Check.intCheck(value, provider.getValue(notice), check);
		}
	}

	public static class IntChecker implements ConditionChecker {
		private final int value;
		private final Check check;
		private final IntParser parser;
		private final int eventId;

		public IntChecker(int value, int eventId, Check check, IntParser parser) {
			this.value = value;
			this.eventId = eventId;
			this.check = check;
			this.parser = parser;
		}

		@Override
		public boolean checkCondition(Notice notice) {

			// Without a parser, a null result from the lookup makes the check return false instead
			// of comparing.
			final Integer from = parser == null ? notice.<Integer>getArg(Integer.class, eventId) : Integer.valueOf(parser.parseInt(notice.getArg(eventId)));
			
			return from != null ?  Check.intCheck(value, from, check) : false;
		}
	}
	
	/**
	 * Each checker keeps its own Allocation and hands it to Notice.check together with the
	 * expected value, the comparison kind and the argument index.
	 */
	public static class InstanceChecker implements ConditionChecker {
		Allocation allocation = Allocation.$();
		private final Object value;
		private final Notice.ICheck check;
		private final int eventId;

		public InstanceChecker(Object value, Notice.ICheck check, int eventId) {
			this.value = value;
			this.check = check;
			this.eventId = eventId;
		}

		@Override
		public boolean checkCondition(Notice notice) {
			return notice.check(value, check, eventId, allocation);
		}

	}

	/**
	 * Works like InstanceChecker but passes an array of expected values to Notice.check.
	 */
	public static class InstanceArrayChecker implements ConditionChecker {
		Allocation allocation = Allocation.$();
		private final Object[] value;
		private final Notice.ICheck check;
		private final int eventId;

		public InstanceArrayChecker(Object[] value, Notice.ICheck check, int eventId) {
			this.value = value;
			this.check = check;
			this.eventId = eventId;
		}

		@Override
		public boolean checkCondition(Notice notice) {
			return notice.check(value, check, eventId, allocation);
		}
	}

}
