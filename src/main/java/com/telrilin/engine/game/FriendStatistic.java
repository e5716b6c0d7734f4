/*
 * Holds a friend's name, id and race results keyed by integer tag. Both the stream constructor and
 * save use one layout: name, id, an int count, then pairs of tag and result.
 */
package com.telrilin.engine.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class FriendStatistic {

    private Hashtable<Integer, RaceResult> statistic = new Hashtable<Integer, RaceResult>();
    private String name, id;

    public FriendStatistic(DataInputStream dis) throws IOException {
        name = dis.readUTF();
        id = dis.readUTF();
        int count = dis.readInt();
        // A repeated tag overwrites the earlier result, so the table can end up holding fewer
        // entries than count.
        for (int i = 0; i < count; i++) {
            int tag = dis.readInt();
            statistic.put(tag, RaceResult.read(dis));
        }
    }

    public FriendStatistic(String name, String id, Hashtable<Integer, RaceResult> statistic) {
        setName(name);
        setId(id);
        setStatistic(statistic);
    }

    public void setStatistic(Hashtable<Integer, RaceResult> statistic) {
        // Stores the given table itself, so later changes made by the caller show up here and in
        // save.
        this.statistic = statistic;
    }

    public Hashtable<Integer, RaceResult> getStatistic() {
        return statistic;

    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void save(DataOutputStream dos) throws IOException {
        dos.writeUTF(name);
        dos.writeUTF(id);
        dos.writeInt(statistic.size());
        // Writes only tags from RaceResult.getHash for indices 0 to 9, the true variant before the
        // false one, and skips any tag with no stored result.
        for (int i = 0; i < 10; i++) {
            int tag = RaceResult.getHash(i, true);
            RaceResult result = statistic.get(tag);
            if (result != null) {
                dos.writeInt(tag);
                result.save(dos);
            }
            tag = RaceResult.getHash(i, false);
            result = statistic.get(tag);
            if (result != null) {
                dos.writeInt(tag);
                result.save(dos);
            }

        }

    }
}
