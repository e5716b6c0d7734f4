/*
 * Contract for showing a titled chart of one or more data series with axis labels; mockImpl
 * discards every call.
 */
package cm.common.gdx.api.screen.debug;

public interface ChartApi {

	static final String EVENT_SHOW_CHART_INFO = "EVENT_SHOW_CHART_INFO";
	
	final static ChartApi mockImpl = new ChartApi() {

		@Override
		public void show(String title, String XAxis, String YAxis, ChartData... data) {
			// DO NOTHING
		}
		
	};
	
	void show(String title, String XAxis, String YAxis, ChartData... data);
	
}
