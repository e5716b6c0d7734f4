package com.badlogic.gdx.scenes.scene2d.ui;

/**
 * The framework's text field type for text areas, built by Create's textArea builders.
 */
public class CTextArea extends CTextField {

	public CTextArea(String text, TextFieldStyle style) {
		super(text, style);
	}
}
