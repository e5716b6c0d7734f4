package com.telrilin.DragRacing.api;

import android.os.Process;

import cm.common.gdx.app.AppHandler;

/**
 * Raises the priority of the thread that runs the app's lifecycle while the game is in front and
 * gives it back when the game is paused.
 */
public class ProcessPriority extends AppHandler {

    @Override
    public void create() {
        raise();
    }

    @Override
    public void resume() {
        raise();
    }

    @Override
    public void pause() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
    }

    private void raise() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
    }
}
