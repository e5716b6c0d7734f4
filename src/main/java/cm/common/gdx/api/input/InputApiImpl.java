/*
 * Routes libGDX input events through an ordered list of child processors as a lifecycle-bound app
 * component. create registers the instance as the global input processor. From then on, every key,
 * touch, mouse and scroll event is offered to the children from index 0 upward until one returns
 * true. dispose empties the list and unregisters the instance. Touch events are filtered by a
 * multitouch flag that starts off, so only pointer 0 gets through until disableMultitouch(false)
 * is called.
 */
package cm.common.gdx.api.input;

import cm.common.gdx.app.AppAdapter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Array;

public class InputApiImpl extends AppAdapter implements InputApi{

    /**
     * Dispatch order: index 0 sees each event first and can consume it, which hides it from later
     * entries.
     */
    private Array<InputProcessor> processors = new Array<InputProcessor>(4);
    /**
     * Defaults to false, so touches from pointers other than 0 are dropped before they reach any
     * child.
     */
    private boolean multitouchEnabled;


    public InputApiImpl(){}

    @Override
    public void create() {
        // Catching the back key makes the Android back press arrive as a keyDown event instead of
        // triggering the platform's default back behaviour.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(this);
    }

    @Override
    public void dispose() {
        processors.clear();
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void addProcessor(int index, InputProcessor processor) {
        processors.insert(index, processor);
    }

    @Override
    public void removeProcessor(int index) {
        processors.removeIndex(index);
    }

    @Override
    public void addProcessor(InputProcessor processor) {
        processors.add(processor);
    }

    @Override
    public void removeProcessor(InputProcessor processor) {
        // Matches by identity, so an equal but distinct processor instance is not removed.
        processors.removeValue(processor, true);
    }

    @Override
    public int size() {
        return processors.size;
    }

    @Override
    public Array<InputProcessor> getProcessors() {
        // Returns the live list, so edits made through it change the dispatch order directly.
        return processors;
    }

    @Override
    public boolean keyDown(int keycode) {
        // The size is read once, so a processor added while an event is being dispatched is not
        // offered that event.
        for (int i = 0, size = processors.size; i < size; ++i) {
            if (processors.get(i).keyDown(keycode)) return true;
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        for (int i = 0, size = processors.size; i < size; ++i) {
            if (processors.get(i).keyUp(keycode)) return true;
        }
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        for (int i = 0, size = processors.size; i < size; ++i) {
            if (processors.get(i).keyTyped(character)) return true;
        }
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        for (int i = 0, size = processors.size; i < size; ++i) {
            // With multitouch off, a touch from pointer 1 returns false without any child being
            // called.
            if (multitouchEnabled || pointer == 0) {
                if (processors.get(i).touchDown(screenX, screenY, pointer, button)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        for (int i = 0, size = processors.size; i < size; ++i) {
            if (multitouchEnabled || pointer == 0) {
                if (processors.get(i).touchUp(screenX, screenY, pointer, button)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        for (int i = 0, size = processors.size; i < size; ++i) {
            if (multitouchEnabled || pointer == 0) {
                if (processors.get(i).touchDragged(screenX, screenY, pointer)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        for (int i = 0, size = processors.size; i < size; ++i) {
            if (processors.get(i).mouseMoved(screenX, screenY)) return true;
        }
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        for (int i = 0, size = processors.size; i < size; ++i) {
            if (processors.get(i).scrolled(amount)) return true;
        }
        return false;
    }

    @Override
    public void disableMultitouch(boolean disable) {
        multitouchEnabled = !disable;
    }
}
