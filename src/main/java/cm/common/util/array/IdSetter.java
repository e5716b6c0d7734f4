/*
 * Declares an integer id setter, with static helpers that give objects consecutive ids in
 * iteration order.
 */
package cm.common.util.array;

public interface IdSetter {
	
	public void setId (int id);
	
	
	public static class Methods {
		
		/** Инкрементно проставляет ID объектам */
		public static void incrementSetId (IdSetter ... ois) {
			incrementSetId(0, ois);
		}
		
		public static void incrementSetId (int id, IdSetter ... ois) {
			for (IdSetter o : ois) {
				// Post-increment gives the first object the start id, e.g. start 5 with three
				// objects assigns 5, 6, 7.
				o.setId(id++);
			}
		}
		
		public static void incrementSetId (Iterable<? extends IdSetter> ois) {
			incrementSetId(0, ois);
		}
		
		public static void incrementSetId (int id, Iterable<? extends IdSetter> ois) {
			for (IdSetter o : ois) {
				o.setId(id++);
			}
		}
		
	}
	
}
