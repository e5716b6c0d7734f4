/*
 * Holds a screen's open, close and return parameters in three separate containers, read as whole
 * arrays and, for open and return, by name. Setters replace a whole array, and clear resets all
 * three.
 */
package com.telrilin.engine.view;

import cm.common.gdx.ParamContainer;
import cm.common.gdx.api.screen.Screen;

import java.util.Arrays;

public class ScreenParamsImpl implements Screen.ScreenParams {
    final ParamContainer openParams = new ParamContainer();
    final ParamContainer closeParams = new ParamContainer();
    final ParamContainer returnParams = new ParamContainer();

    @Override
    public Object[] getOpenParams() {
        return openParams.get();
    }

    public Object[] getReturnParams() {
        return returnParams.get();
    }

    public <T> T getReturnParam(String name) {
        return returnParams.get(name);
    }

    public <T> T getOpenParam(String name) {
        return openParams.get(name);
    }

    public <T> T setOpenParam(String name, Object value) {
        return openParams.setParam(name, value);
    }

    /**
     * Stores null under the name rather than deleting the entry, and returns whatever setParam
     * returns.
     */
    public <T> T removeOpenParam(String name) {
        return openParams.setParam(name, null);
    }


    /**
     * Empties all three containers by setting null arrays.
     */
    void clear() {
        openParams.set((Object[]) null);
        closeParams.set((Object[]) null);
        returnParams.set((Object[]) null);
    }

    @Override
    public void setCloseParams(Object... params) {
        this.closeParams.set(params);
    }

    @Override
    public String toString() {
        // Lists all three arrays for logging and debugging.
        return "ScreenParamsImpl [openParams=" + Arrays.toString(openParams.get()) + ", close Params=" + Arrays.toString(closeParams.get()) + ", returnParams=" + Arrays.toString(returnParams.get())
            + "]";
    }

    @Override
    public Object[] getCloseParams() {
        return closeParams.get();
    }

    @Override
    public void setOpenParams(Object... params) {
        openParams.set(params);
    }

    @Override
    public void setReturnParams(Object... params) {
        returnParams.set(params);
    }
}
