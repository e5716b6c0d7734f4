/*
 * A player's race run as time, rpm and paired arrays of action types and action times. It converts
 * to and from a dash-separated string: toString writes it and the String constructor reads it, so
 * the two must keep the same token order.
 */
package com.cm.drkeys.common.model;

import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="RaceResult")
public class RaceResult extends AbstractInfo {

    private static final long serialVersionUID = -7874368953446426734L;

    static final String DELIMITER = "-";
    
    public static final int ACTION_SHIFT_UP = 0;
    public static final int ACTION_SHIFT_DOWN = 1;
    public static final int ACTION_NITRO = 2;
    
    public int time;
    public int rpm;
    public int[] actionTypes;
    public int[] actionTimes;

    public RaceResult() {
        super();
    }
    
    /**
     * The first two tokens are time and rpm, and the rest are type/time pairs; e.g.
     * "12000-7000-0-500-2-900" gives 6 tokens, length (6-2)/2 = 2, types [0, 2] and times [500,
     * 900].
     */
    public RaceResult(String raceResult) {
        StringTokenizer st = new StringTokenizer(raceResult, DELIMITER);
        int length = (st.countTokens() - 2) / 2;
        this.time = Integer.parseInt(st.nextToken());
        this.rpm = Integer.parseInt(st.nextToken());
        this.actionTimes = new int[length];
        this.actionTypes = new int[length];
        for (int i = 0; i < length; i++) {
            this.actionTypes[i] = Integer.parseInt(st.nextToken());
            this.actionTimes[i] = Integer.parseInt(st.nextToken());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.time);
        sb.append(DELIMITER);
        sb.append(this.rpm);
        // Null action arrays write only time and rpm; otherwise both arrays must have equal
        // length, and each pair is written as type, then time.
        if (this.actionTimes != null) {
            if (this.actionTimes.length != this.actionTypes.length) {
                throw new IllegalArgumentException("actionTimes and actionTypes doesnt match");
            }
            for (int i = 0; i < this.actionTimes.length; i++) {
                sb.append(DELIMITER);
                sb.append(this.actionTypes[i]);
                sb.append(DELIMITER);
                sb.append(this.actionTimes[i]);
            }
        }
        return sb.toString();
    }
    
}
