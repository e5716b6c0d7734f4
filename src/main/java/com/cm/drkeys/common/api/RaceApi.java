/*
 * Declares the race operations (join a group, check it, report a result), each keyed by player id
 * and answered with a GroupInfo.
 */
package com.cm.drkeys.common.api;

import com.cm.drkeys.common.model.GroupInfo;
import com.cm.drkeys.common.model.GroupType;
import com.cm.drkeys.common.model.RaceResult;

public interface RaceApi {

    GroupInfo join(String playerId, GroupType groupType, Integer stage);

    GroupInfo check(String playerId);

    GroupInfo race(String playerId, RaceResult result);

}
