/*
 * Empty text input listener, so users can override only input or only canceled.
 */
package cm.common.gdx.api.input;

import com.badlogic.gdx.Input;

public class TextInputAdapter implements Input.TextInputListener{

    @Override
    public void input(String text) {}

    @Override
    public void canceled() {}
}
