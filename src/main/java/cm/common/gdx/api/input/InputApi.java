/*
 * Contract for an input hub that is itself a libGDX InputProcessor and keeps an ordered, editable
 * list of child processors, plus a switch that limits touch input to one pointer.
 */
package cm.common.gdx.api.input;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Array;

public interface InputApi extends InputProcessor{

    public abstract void addProcessor(final int index, final InputProcessor processor);

    public abstract void removeProcessor(final int index);

    public abstract void addProcessor(final InputProcessor processor);

    public abstract void removeProcessor(final InputProcessor processor);

    public abstract int size();

    public abstract Array<InputProcessor> getProcessors();

    public abstract void disableMultitouch(final boolean disable);
}
