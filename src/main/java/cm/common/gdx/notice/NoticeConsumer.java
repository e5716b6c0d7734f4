/*
 * Receives notices fired by producers it is registered with.
 */
package cm.common.gdx.notice;

public interface NoticeConsumer {

    void consumeNotice(Notice notice);

}
