/*
 * Tracks two clock offsets: getTime shifts the current time by how far setStartTime moved the
 * start away from the real launch time, and getServerTime adds the difference captured by
 * setServerTime.
 */
package cm.common.gdx.api.common;

import cm.common.gdx.app.AppAdapter;

import com.badlogic.gdx.utils.TimeUtils;

public class TimeApi extends AppAdapter {

    private long startTime;
    private long realStartTime;
    private long serverDif;
    private boolean timeSet;

    @Override
    public void create() {
        super.create();
        startTime = TimeUtils.millis();
        realStartTime = startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTime() {
        // Example: launched at 1000, setStartTime(400), now 1500, so the result is 1500 - (1000 -
        // 400) = 900.
        return TimeUtils.millis() - (realStartTime - startTime);
    }

    public void setServerTime(long serverTime) {
        // The offset is fixed at the time of this call; later reads follow the local clock plus
        // this offset.
        serverDif = serverTime - TimeUtils.millis();
    }

    public long getServerTime() {
        return TimeUtils.millis() + serverDif;
    }

    public boolean isTimeSet() {
        return timeSet;
    }

    public void timeSet(boolean set) {
        timeSet = set;
    }
}
