/*
 * Resolves the conflict raised when a downloaded blob's timestamp differs from the last synced
 * one. The server side is described by the text it was loaded with, and the local side by a fresh
 * CloudSaveApi description. resolve(true) uploads the local state; resolve(false) downloads again
 * with the local check off, so the server copy is loaded.
 */
package com.telrilin.dragracingtrucks.api.GooglePlayServiceApi;

import cm.common.gdx.app.App;

import com.telrilin.DragRacing.api.ConflictResolver;

public class LocalConflictResolver extends ConflictResolver {
    private String description;

    public LocalConflictResolver(String description) {
        this.description = description;
    }

    @Override
    public String getConflictDescription() {
        return description;
    }

    @Override
    public String getDescription() {
        return App.get(CloudSaveApi.class).getDescription();
    }

    @Override
    public void resolve(boolean save) {
        super.resolve(save);
        if (save) {
            App.get(CloudSaveApi.class).syncToServer();
        } else {
            App.get(CloudSaveApi.class).syncFromServer(false);
        }
    }
}
