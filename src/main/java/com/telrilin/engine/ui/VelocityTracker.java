package com.telrilin.engine.ui;

/**
 * Follows a dragging finger and gives its horizontal speed in design units per second, measured
 * between the first and the latest point of the drag.
 */
public class VelocityTracker {
    private boolean started;
    private float startX, lastX;
    private long startTime, lastTime;

    public void start(float x, float y, long time) {
        started = true;
        startX = lastX = x;
        startTime = lastTime = time;
    }

    public void update(float x, float y, long time) {
        lastX = x;
        lastTime = time;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * The speed is kept after stop() so the release can still read it, and reset by the next
     * start().
     */
    public void stop() {
        started = false;
    }

    /**
     * Positive when the finger moves right. Example: 60 units in 200 ms gives 300. A drag with no
     * time between its points gives 0.
     */
    public float getVelocityX() {
        long dt = lastTime - startTime;
        if (dt <= 0) return 0;
        return (lastX - startX) * 1000f / dt;
    }
}
