/*
 * Group state returned by every race call, decoded from the response body into these public
 * fields.
 */
package com.cm.drkeys.common.model;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="GroupInfo")
public class GroupInfo extends AbstractInfo {

    private static final long serialVersionUID = -5206760297515608336L;

    /**
     * These are the values for state; wrapper-typed fields may be null when the response omits
     * them.
     */
    public static final int STATE_OPEN = 0;
    public static final int STATE_FULL = 1;
    public static final int STATE_CLOSED = 2;

    public int state; // 0 - open, 1 - full, 2 - closed
    public Integer timeToLive;
    public int stage;
    public GroupType type;
    public long carData;
    public ArrayList<RaceInfo> raceInfos;
    public Boolean passed;
    public Integer playerRaceTime;
   
}
