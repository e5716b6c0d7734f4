/*
 * Callback contract for a per-frame process step with an elapsed delta, and for touch and key
 * events; the touch handlers return a boolean result.
 */
package com.telrilin.engine;

public interface EngineListener {
    void process(long delta);

    boolean touchDown(float x, float y);

    boolean touchUp(float x, float y);

    void keyDown(int keyCode);

    void keyUp(int keyCode);


    class Impl {
        /**
         * Shared do-nothing listener whose touch methods return false.
         */
        public final static EngineListener mock = new EngineListener() {
            @Override
            public void process(long delta) {
            }

            @Override
            public boolean touchDown(float x, float y) {
                return false;
            }

            @Override
            public boolean touchUp(float x, float y) {
                return false;
            }

            @Override
            public void keyDown(int keyCode) {
            }

            @Override
            public void keyUp(int keyCode) {
            }
        };
    }
}
