/*
 * Lets a component receive the OnClickListener it should run.
 */
package com.telrilin.engine.view.component;

public interface ClickListenerSetter {
	void setOnClickListener(OnClickListener onClickListener);
}
