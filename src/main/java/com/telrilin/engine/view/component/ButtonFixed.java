/*
 * Exposes every Button constructor unchanged and adds hard visibility: setVisible also toggles the
 * sprite, fadeOut and fadeIn end by hiding or showing outright, and setTextSize returns the button
 * for chaining.
 */
package com.telrilin.engine.view.component;

public class ButtonFixed extends Button {
	public ButtonFixed(String text, OnClickListener listener) {
		super(text, listener);
	}

	public ButtonFixed(String icon, String text, OnClickListener listener) {
		super(icon, text, listener);
	}

	public ButtonFixed(String icon, String text, OnClickListener listener,
			boolean isSmall) {
		super(icon, text, listener, isSmall);
	}

	public ButtonFixed(boolean isSpecial, String text, OnClickListener listener) {
		super(isSpecial, text, listener);
	}

	public ButtonFixed(String text, OnClickListener listener, boolean isSmall) {
		super(text, listener, isSmall);
	}

	public ButtonFixed(String text, int size, OnClickListener listener) {
		super(text, size, listener);
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		mSprite.setVisible(b);
	}

	public ButtonFixed setTextSize(int s) {
		mText.setTextSize(s);
		return this;
	}

	@Override
	public void fadeOut() {
		super.fadeOut();
		this.setVisible(false);
	}

	@Override
	public void fadeIn() {
		super.fadeIn();
		this.setVisible(true);
	}
}
