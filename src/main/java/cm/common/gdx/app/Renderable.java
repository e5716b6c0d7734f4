/*
 * Per-frame render callback taking elapsed delta; the Methods helpers skip null entries, so arrays
 * may contain nulls.
 */
package cm.common.gdx.app;

public interface Renderable {
	
	void render(float delta);
	
	public static class Methods {
		
		public static void render(float delta, Renderable r) {
			if(r != null) {
				r.render(delta);
			}
		}
		
		public static void render(float delta, Renderable... r) {
			for(Renderable c: r) {
				render(delta, c);
			}
		}
		
	}
	
}
