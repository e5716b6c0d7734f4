/*
 * Setup callback; Methods.setup calls listeners in argument order without null checks.
 */
package cm.common.gdx.app;

public interface SetupListener {
	
	void setup();
	
	public static class Methods {
		
		public static void setup(SetupListener...set) {
			for(SetupListener s: set)
				s.setup();
		}
		
	}
	
}
