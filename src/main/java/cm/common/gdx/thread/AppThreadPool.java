/*
 * Holds a single global instance that routes Runnables to one of three executors: a per-frame
 * executor drained from render, a single daemon thread for background work that must run in order,
 * and a two-thread daemon scheduled pool. The static entry points do nothing while no instance
 * exists, which is before construction and after dispose. The run and schedule tasks only happen
 * if render is called every frame. dispose clears the instance, drops queued frame tasks and
 * interrupts the background threads.
 */
package cm.common.gdx.thread;

import cm.common.gdx.app.AppAdapter;
import cm.common.gdx.app.Renderable;
import cm.common.util.lang.LangHelper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppThreadPool extends AppAdapter implements Renderable {
    /* STATIC */

    static AppThreadPool instance;

    GdxThreadExecutor gdxExecutor = new GdxThreadExecutor();

    /**
     * One core thread, at most one thread, and an unbounded queue, so submitted tasks run one at a
     * time in submission order.
     */
    ExecutorService consecutiveAsyncExecutor = new ThreadPoolExecutor(1, 1, 0L,
        TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ConsecutiveAsyncThread");
            // Daemon threads do not keep the JVM alive at exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Two core threads, so tasks submitted here may run at the same time as each other.
     */
    ScheduledExecutorService asyncExecutor = new ScheduledThreadPoolExecutor(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsynchExecutorThread");
            thread.setDaemon(true);
            return thread;
        }
    }) {
        @Override
        protected void afterExecute(Runnable runnable, Throwable e) {
            super.afterExecute(runnable, e);
            // The scheduled pool wraps each task in a Future that captures its exception, so e
            // arrives null; calling get on the finished Future brings the failure back out for
            // logging.
            if (e == null && runnable instanceof Future<?>) {
                try {
                    ((Future<?>) runnable).get();
                } catch (CancellationException ce) {
                    e = ce;
                } catch (ExecutionException ee) {
                    e = ee.getCause();
                } catch (InterruptedException ie) {
                    e = ie;
                    // Restores the interrupt flag that get cleared by throwing.
                    Thread.currentThread().interrupt();
                }
            }
            if (e != null) {
                // Only the root cause's trace is printed; the exception is not rethrown, so the
                // pool thread survives.
                LangHelper.getRootCause(e).printStackTrace();
            }
        }
    };

    public AppThreadPool() {
        instance = this;
    }

    @Override
    public void render(float delta) {
        gdxExecutor.update(delta);
    }

    @Override
    public void dispose() {
        instance = null;
        gdxExecutor.destroy();

        // shutdownNow interrupts running tasks and discards queued ones, including delayed tasks
        // that have not fired yet.
        asyncExecutor.shutdownNow();
        consecutiveAsyncExecutor.shutdownNow();
        try {
            asyncExecutor.awaitTermination(0, TimeUnit.SECONDS);
            consecutiveAsyncExecutor.awaitTermination(0, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LangHelper.throwRuntime("Couldn't shutdown async thread", e);
        }
    }

    public static void runAsync(Runnable r) {
        if (instance != null) {
            instance.asyncExecutor.execute(r);
        }
    }

    /**
     * The delay is in milliseconds of wall time, counted by the pool.
     */
    public static void runAsync(Runnable r, long delay) {
        if (instance != null) {
            instance.asyncExecutor.schedule(r, delay,
                TimeUnit.MILLISECONDS);
        }
    }

    public static void run(Runnable r) {
        if (instance != null) {
            instance.gdxExecutor.addTask(r);
        }
    }

    /**
     * The delay is in milliseconds but is counted down by frame deltas in render, so it only
     * advances while frames are rendered.
     */
    public static void run(Runnable r, long delay) {
        if (instance != null) {
            instance.gdxExecutor.addTask(r, delay);
        }
    }

    /**
     * The value is passed on as an absolute time in milliseconds, compared against
     * TimeUtils.millis, not as a delay from now.
     */
    public static void schedule(Runnable r, long delay) {
        if (instance != null) {
            instance.gdxExecutor.scheduleTask(r, delay);
        }
    }

    public static void runConsecutiveAsync(Runnable r) {
        if (instance != null) {
            instance.consecutiveAsyncExecutor.execute(r);
        }
    }
}
