/*
 * Marks objects that can refresh themselves, with helpers that refresh several at once or wrap one
 * as a Runnable.
 */
package cm.common.util;

import java.util.List;

public  interface Refresh {
	
	public void refresh();
	
	public static class Methods {
		
		public static void refresh(Refresh...objects){
			for (Refresh refresh : objects) {
				refresh.refresh();
			}
		}

        public static void refresh(List<?> models) {
            for (Object refresh : models) {
                // Elements that are not Refresh, including nulls, are skipped, so mixed lists are
                // allowed.
                if(refresh instanceof Refresh){
                    ((Refresh) refresh).refresh();
                }

            }
        }
        
        /**
         * The returned Runnable keeps r and calls refresh on every run.
         */
        public static Runnable refreshRunablle(final Refresh r) {
        	return new Runnable() {
				
				@Override
				public void run() {
					r.refresh();
				}
			};
		}
	}
	
}
