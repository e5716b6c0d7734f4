/*
 * A test over a notice that decides whether an analytics mapping fires; Methods.and combines
 * several tests into one.
 */
package cm.common.gdx.api.common;

import cm.common.gdx.notice.Notice;

public interface ConditionChecker {
	boolean checkCondition(Notice notice);

	public class Methods {
		/**
		 * Stops at the first failing checker; an empty list passes every notice.
		 */
		public static final ConditionChecker and(final ConditionChecker ... values){
			return new ConditionChecker() {
				@Override
				public boolean checkCondition(Notice notice) {
					for (ConditionChecker check : values) {
						if(!check.checkCondition(notice)) return false;
					}
					return true;
				}
			};
		}
	}

}
