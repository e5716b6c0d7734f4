/*
 * Queues Runnables from any thread and runs them on the thread that calls update, normally once
 * per frame. There are three stores: a FIFO queue served at one task per update, slots that count
 * down by frame time, and slots compared against the wall clock. In the slot arrays a null
 * Runnable marks a free slot, and each Runnable array is paired index-for-index with a times
 * array. A task that throws has its trace printed and does not stop the tasks after it.
 */
package cm.common.gdx.thread;

import cm.common.util.array.ArrayUtils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * Класс, позволяющий запускать действие в Gdx треде.
 */
public class GdxThreadExecutor {
    /**
     * Guarded by this, through the synchronized addTask and the synchronized removal in update.
     */
    private final Array<Runnable> queue = new Array<>(10);
    /**
     * Guards the four slot arrays; it is separate from this, so immediate adds do not wait on slot
     * work.
     */
    private final Object lock = new Object();

    /**
     * delayTimes[i] holds the remaining milliseconds for delayedQueue[i].
     */
    private int[] delayTimes = new int[4];
    private Runnable[] delayedQueue = new Runnable[4];

    /**
     * scheduleTimes[i] holds the absolute millisecond time at which scheduleQueue[i] becomes due.
     */
    private long[] scheduleTimes = new long[4];
    private Runnable[] scheduleQueue = new Runnable[4];

    /**
     * Добавляет действие, которое будет выполнено в одном из ближайших кадров в Gdx треде (одно действие за кадр).
     */
    public synchronized void addTask(Runnable task) {
        queue.add(task);
    }

    /**
     * Добавляет действие, которое будет выполнено через delay.
     *
     * @param delay задержка в мс
     */
    public void addTask(Runnable task, long delay) {
        synchronized (lock) {
            // With no null slot left, both arrays double together so their indices stay aligned;
            // four full slots become eight, and the task goes into index 4.
            if (ArrayUtils.indexOfInstance(delayedQueue, null) < 0) {
                delayedQueue = ArrayUtils.resize(delayedQueue, Runnable.class, delayedQueue.length * 2);
                delayTimes = ArrayUtils.resize(delayTimes, delayTimes.length * 2);
            }
            int index = ArrayUtils.indexOfInstance(delayedQueue, null);
            delayedQueue[index] = task;
            // The delay is truncated to int, so values past the int range wrap.
            delayTimes[index] = (int) (delay);
        }
    }

    /**
     * Запускает задачу, когда текущее время (мс, UNIX) достигнет executeTime.
     */
    public void scheduleTask(Runnable task, long executeTime) {
        synchronized (lock) {
            if (ArrayUtils.indexOfInstance(scheduleQueue, null) < 0) {
                scheduleQueue = ArrayUtils.resize(scheduleQueue, Runnable.class, scheduleQueue.length * 2);
                scheduleTimes = ArrayUtils.resize(scheduleTimes, scheduleTimes.length * 2);
            }
            int index = ArrayUtils.indexOfInstance(scheduleQueue, null);
            scheduleQueue[index] = task;
            scheduleTimes[index] = executeTime;
        }
    }

    public void update(float dt) {
        // Only one queued task runs per update, so ten queued tasks take ten frames.
        if (queue.size > 0) {
            Runnable runnable;
            synchronized (this) {
                runnable = queue.removeIndex(0);
            }
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!ArrayUtils.isEmpty(delayedQueue)) {
            // Converts seconds to whole milliseconds, truncating: a dt of 0.0167 subtracts 16.
            int argdt = (int) (dt * 1000);
            // The length is read once; because the arrays only grow, each i stays in range, and
            // slots added during the loop wait for the next update.
            int l = delayTimes.length;
            for (int i = 0; i < l; i++) {
                Runnable r = null;
                synchronized (lock) {
                    if (delayedQueue[i] != null) {
                        // A task added with a delay of 0 runs on the next update, because any
                        // subtraction leaves it at or below zero.
                        delayTimes[i] -= argdt;

                        if (delayTimes[i] <= 0) {
                            r = delayedQueue[i];
                            delayedQueue[i] = null;
                        }
                    }
                }
                // The task runs outside the lock, so other threads adding tasks do not wait for
                // it.
                if (r != null) {
                    try {
                        r.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (!ArrayUtils.isEmpty(scheduleQueue)) {
            long cur = TimeUtils.millis();
            int l = scheduleTimes.length;
            for (int i = 0; i < l; i++) {
                Runnable r = null;
                synchronized (lock) {
                    // A time already in the past runs on the next update.
                    if (scheduleQueue[i] != null && scheduleTimes[i] <= cur) {
                        r = scheduleQueue[i];
                        scheduleQueue[i] = null;
                    }
                }
                if (r != null) {
                    try {
                        r.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Pending tasks are dropped without running; the arrays keep their grown size.
     */
    public void destroy() {
        queue.clear();
        ArrayUtils.clearArray(delayedQueue);
        ArrayUtils.clearArray(scheduleQueue);
    }
}
