/*
 * Base for objects that are both notice producers and consumers, wired together through instances
 * looked up with App. The static helpers fetch the producer registered for a class and add or
 * remove a consumer on it. Subclasses call the protected versions to subscribe themselves, or to
 * attach other consumers to their own notices. They override consumeNotice, which does nothing
 * here.
 */
package cm.common.gdx.notice;

import cm.common.gdx.app.App;
import cm.common.util.array.ArrayUtils;

public class NoticeHandler extends NoticeProducer implements NoticeConsumer {

    protected Class<?>[] senders;

    public static final void consumeEventsFor(NoticeConsumer registrable, Class<?>...senders) {
        NoticeProducer producer;
        for (Class<?> sender : senders) {
            // The object App returns must be a NoticeProducer, or the cast throws
            // ClassCastException.
            producer = (NoticeProducer) App.get(sender);
            producer.addNoticeConsumer(registrable);
        }
    }

    public static void consumeEventsFor(NoticeConsumer registrable, Class<?> sender) {
        NoticeProducer producer = (NoticeProducer) App.get(sender);
        producer.addNoticeConsumer(registrable);
    }

    public static void removeConsumeEventsFor(NoticeConsumer registrable, Class...senders) {
        for (Class sender : senders) {
            removeConsumeEventsFor(registrable, sender);
        }
    }

    public static void removeConsumeEventsFor(NoticeConsumer registrable, Class<?> sender) {
        NoticeProducer producer = (NoticeProducer) App.get(sender);
        producer.removeNoticeConsumer(registrable);
    }

    /**
     * Looks up each consumer class through App and registers that instance on this producer.
     */
    protected final void addEventConsumers(Class<? extends NoticeConsumer>...senders) {
        for (Class<? extends NoticeConsumer> sender : senders) {
            NoticeConsumer registrable = App.get(sender);
            addNoticeConsumer(registrable);
        }
    }

    protected final void consumeEventsFor(Class<?>...senders) {
        consumeEventsFor(this, senders);
    }

    /**
     * Returns the class of the producer found for key only when that class is not among senders;
     * otherwise, or when no producer is found, it returns null.
     */
    protected final Class<?> checkConsumer(String key) {
        NoticeProducer producer = App.findProducer(key);
        if (producer != null) {
            if (!ArrayUtils.contains(producer.getClass(), senders)) {
                return producer.getClass();
            }
        }
        return null;
    }

    protected final void consumeEventsFor(Class<?> sender) {
        consumeEventsFor(this, sender);
    }

    private boolean setSenders(Class<?>...senders) {
        this.senders = senders;
        return true;
    }

    @Override
    public void consumeNotice(Notice event) {

    }
}
