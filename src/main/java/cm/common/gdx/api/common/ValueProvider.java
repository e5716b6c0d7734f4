/*
 * Supplies an integer value computed for a given Notice.
 */
package cm.common.gdx.api.common;

import cm.common.gdx.notice.Notice;

public interface ValueProvider {

    int getValue(Notice notice);

}
