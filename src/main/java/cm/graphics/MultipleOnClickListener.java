/*
 * Fans a single click out to a list of listeners, in the order they were added.
 */
package cm.graphics;

import com.badlogic.gdx.utils.Disposable;
import com.telrilin.engine.view.component.OnClickListener;

import java.util.ArrayList;

/**
 * set two or more click listeners 
 */
public class MultipleOnClickListener implements OnClickListener, Disposable {
	private ArrayList<OnClickListener> clicks = new ArrayList<OnClickListener>(3);
	public void add(OnClickListener click) {
		clicks.add(click);
	}
	@Override
	public void click() {
		// A listener added twice runs twice; adding a listener from inside a click changes the
		// ArrayList during iteration and makes the loop throw ConcurrentModificationException.
		for (OnClickListener click : clicks) {
			click.click();
		}
	}
	@Override
	public void dispose() {
		// Only empties the list; the object can still take new listeners afterwards.
		clicks.clear();
	}
}
