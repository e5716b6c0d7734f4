/*
 * Reports the cloud-save limit as never exceeded and returns no restore pin; setting the limit
 * flag has no effect.
 */
package com.telrilin.dragracingtrucks.api.GooglePlayServiceApi;

public class CommonDataStorage {

    public boolean cloudSaveLimitExceeded() {
        return false;
    }

    public String getRestorePin() {
        return null;
    }

    public void setCloudSaveLimitExceeded(boolean exceeded) {
    }
}
