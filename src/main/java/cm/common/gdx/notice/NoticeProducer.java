/*
 * Dispatches string-id notices synchronously to registered consumers. fireNotice does nothing
 * without consumers; otherwise fire takes a Notice from a static pool shared by all producers,
 * fills it, hands it to each consumer in order and returns it to the pool. The pool is guarded by
 * synchronizing on noticePool. Pooling can be switched off globally, and then each fire allocates
 * a fresh Notice.
 */
package cm.common.gdx.notice;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

public class NoticeProducer {

    static boolean poolUsage = true;

    final static Array<Notice> noticePool = new Array<Notice>(false, 8, Notice.class);

    private SnapshotArray<NoticeConsumer> consumers;

    public static void setPoolUsage(boolean poolUsage) {
        NoticeProducer.poolUsage = poolUsage;
    }

    public void addNoticeConsumer(NoticeConsumer registrable) {
        // The consumer list is created lazily, so producers that never get consumers allocate
        // nothing.
        if (consumers == null) {
            synchronized (noticePool) {
                consumers = new SnapshotArray<NoticeConsumer>(true, 8, NoticeConsumer.class);
            }
        }
        consumers.add(registrable);
    }

    public void removeNoticeConsumer(NoticeConsumer registrable) {
        if (consumers != null) {
            consumers.removeValue(registrable, true);
        }
    }

    public void fireNotice(String id) {
        // The cast makes args null instead of a one-element array holding null.
        fireNotice(id, (Object[]) null);
    }

    public void fireNotice(String id, Object... values) {
        if (consumers != null && consumers.size > 0) {
            fire(id, values);
        }
    }

    protected void fire(String id, Object... values) {
        Notice noticeEvent = createNotice(id, values);
        try {
            // begin snapshots the list, so consumers may add or remove consumers during dispatch
            // without disturbing this loop.
            Object[] consumersArray = consumers.begin();
            int size = consumers.size;
            for (int i = 0; i < size; i++) {
                ((NoticeConsumer) consumersArray[i]).consumeNotice(noticeEvent);
            }
            consumers.end();
        }
        finally {
            // The finally block returns the Notice even if a consumer throws, so consumers must
            // not keep it after consumeNotice returns.
            releaseNotice(noticeEvent);
        }
    }

    public void removeNoticeConsumers() {
        if (consumers != null) {
            consumers.clear();
        }
    }

    protected synchronized Notice createNotice(String id, Object[] values) {
        Notice result;
        synchronized (noticePool) {
        if (!poolUsage) {
            result = new Notice();
        }
        else if (noticePool.size > 0) {
            result = noticePool.pop();
            // The guard covers a null entry popped from the pool.
            if (result == null) {
                result = new Notice();
            }
        }
        else {
            result = new Notice();
        }
        }
        result.noticeProducer = this;
        result.id = id;
        result.args = values;
        return result;
    }

    protected synchronized void releaseNotice(Notice event) {
        // Fields are cleared so a pooled Notice holds no references to the producer or to
        // arguments.
        event.noticeProducer = null;
        event.id = null;
        event.args = null;
        if (poolUsage) {
            synchronized (noticePool) {
                noticePool.add(event);
            }
        }
    }

    public static void clearNoticePool() {
        noticePool.clear();
    }

    public Array<Notice> getNoticePool() {
        return noticePool;
    }

    public static String getNoticePrefix(Class<?> clazz) {
        // For example, a class named Game gives the prefix "Game:".
        return clazz.getSimpleName() + ":";
    }

    public SnapshotArray<NoticeConsumer> getConsumers() {
        return consumers;
    }

}
