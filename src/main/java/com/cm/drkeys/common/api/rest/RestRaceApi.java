/*
 * Shared REST path and parameter names; a request path is built as the server path, then PREFIX,
 * then one URN.
 */
package com.cm.drkeys.common.api.rest;

public interface RestRaceApi {

    String PREFIX = "race/";

    String URN_JOIN = "join";
    String URN_CHECK = "check";
    String URN_RACE = "race";

    String PARAM_GROUP_TYPE = "groupType";
    String PARAM_STAGE = "stage";
    String PARAM_PLAYER_ID = "playerId";
    String PARAM_RACE_RESULT = "raceResult";
    
}
