/*
 * Holds one recorded UI event: an input or screen/popup event type, a delay, four integer
 * arguments, and a class name that toString prints for screen and popup events. The static
 * ClassMapping writes and reads the fields in a fixed order, so lists of records can be stored
 * through the serializer. equals and hashCode compare all seven fields, so two recorded bundles
 * can be compared by value.
 */
package cm.common.gdx.uitesting;

import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.serialize.SerializeHelper;
import cm.common.util.array.ArrayUtils;
import cm.common.util.lang.StringBuildHelper;

import java.io.IOException;

public class UIEventRecord {
	/**
	 * write and read must keep the same field order: type byte, delay, four ints, then className
	 * as an object. Changing one side without the other misreads every stored record.
	 */
	public static final SerializeHelper.ClassMapping<UIEventRecord> serialization = new SerializeHelper.ClassMapping<UIEventRecord>(
			UIEventRecord.class) {
		@Override
		public void write(final UIEventRecord object, final SerializeDataOutput stream) throws IOException {
			// The type is stored as its ordinal in one byte, and read maps it back with
			// ArrayUtils.getEnumById.
			stream.writeByte((byte) object.eventType.ordinal());
			stream.writeLong(object.delay);
			stream.writeInt(object.arg0);
			stream.writeInt(object.arg1);
			stream.writeInt(object.arg2);
			stream.writeInt(object.arg3);
			stream.writeObject(object.className);
		}

		@Override
		public UIEventRecord read(final SerializeDataInput stream) throws IOException {
			UIEventRecord record = new UIEventRecord();
			record.eventType = ArrayUtils.getEnumById(UIEventRecordType.class, stream.readByte());
			record.delay = stream.readLong();
			record.arg0 = stream.readInt();
			record.arg1 = stream.readInt();
			record.arg2 = stream.readInt();
			record.arg3 = stream.readInt();
			record.className = (String) stream.readObject();

			return record;
		}
	};

	/**
	 * Constant order is part of the stored format, because the ordinal is what gets serialized;
	 * reordering or inserting constants changes the meaning of existing recordings.
	 */
	public enum UIEventRecordType {
		TOUCH_UP, TOUCH_DRAGGED, TOUCH_DOWN, KEY_DOWN, KEY_UP, KEY_TYPED, MOUSE_MOVED, SCROLLED,

		EVENT_SCREEN_SHOWN, EVENT_POPUP_SHOWN, EVENT_POPUP_HIDE,
	}

	public UIEventRecordType eventType;
	public long delay;
	public int arg0;
	public int arg1;
	public int arg2;
	public int arg3;
	public String className;

	public UIEventRecord() {
	}

	/**
	 * className stays null with this constructor; the write method still stores it as a null
	 * object.
	 */
	public UIEventRecord(final UIEventRecordType eventType, final long delay, final int arg0, final int arg1,
			final int arg2,
			final int arg3) {
		this.eventType = eventType;
		this.delay = delay;
		this.arg0 = arg0;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + arg0;
		result = prime * result + arg1;
		result = prime * result + arg2;
		result = prime * result + arg3;
		result = prime * result + (int) (delay ^ (delay >>> 32));
		result = prime * result + ((eventType == null) ? 0 : eventType.hashCode());
		result = prime * result + ((className == null) ? 0 : className.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		UIEventRecord other = (UIEventRecord) obj;
		if ((arg0 != other.arg0) || (arg1 != other.arg1) || (arg2 != other.arg2) || (arg3 != other.arg3)) {
			return false;
		}
		if (delay != other.delay) return false;
		if (eventType != other.eventType) return false;
		// Together with the next check, this treats two null names as equal and otherwise compares
		// with String.equals.
		if ((className == null) && (other.className != null)) return false;
		if ((className != null) && !className.equals(other.className)) return false;
		return true;
	}

	@Override
	public String toString() {
		// Screen and popup events print only the name and class, for example "EVENT_POPUP_SHOWN
		// MyPopup". Every other type prints the delay and the four arguments.
		if ((eventType == UIEventRecordType.EVENT_POPUP_HIDE)||(eventType == UIEventRecordType.EVENT_POPUP_SHOWN)||
				(eventType == UIEventRecordType.EVENT_SCREEN_SHOWN)) {
		return StringBuildHelper.get().asString(eventType.name(), " ", className);
		
		}
		return StringBuildHelper.get().asString(eventType.name(), "\tDelay: ", delay, "\tArgs: ", arg0, " ", arg1, " ", arg2,
		        " ", arg3);
	}

}
