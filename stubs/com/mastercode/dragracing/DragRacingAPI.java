// Stands in for the client of the game's own race server: an in-process server that keeps what it is sent (in memory, or in the file the "dragracing.server.data" setting names) and answers from it.
package com.mastercode.dragracing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import com.cm.dragracing.DR_Utils;
import com.mastercode.dragracing.exceptions.RequestException;
import com.mastercode.dragracing.exceptions.RequestExceptionTypes;
import com.mastercode.dragracing.thrift.BattleResponse;
import com.mastercode.dragracing.thrift.GetUserRequest;
import com.mastercode.dragracing.thrift.OsType;
import com.mastercode.dragracing.thrift.TourneyInfoResponse;
import com.mastercode.dragracing.thrift.UserChangeRequest;
import com.mastercode.dragracing.thrift.UserResponse;

/**
 * Answers are texts in the server's format: records joined by "~~", fields by "~". With the
 * setting "dragracing.server.data" naming a file, what it holds (users, runs, records, ratings,
 * event scores, stored accounts) is read from that file at start and written back on each change,
 * so later starts of the game meet it; without it all stays in memory.
 */
public class DragRacingAPI {
    private static final Object LOCK = new Object();
    private static final int MAX_NAME_LENGTH = 20;
    /** The tournament level in which everyone drives one random car. */
    private static final int RANDOM_CAR_LEVEL = 10;
    private static final int MAX_TOURNEY_PLAYERS = 10;
    /** A tournament starts with two players, or alone after the client's waiting countdown. */
    private static final long TOURNEY_WAIT_MILLIS = 11000;
    private static final int RATING_TABLE_SIZE = 100;
    /** The place sent for a player without a rating; the client estimates one instead. */
    private static final int NO_PLACE = 80000;

    private static final List<User> users = new ArrayList<User>();
    private static final List<Record> worldRecords = new ArrayList<Record>();
    private static final List<Record> quickRecords = new ArrayList<Record>();
    private static final Map<String, TourneyState> tourneys = new LinkedHashMap<String, TourneyState>();
    private static final Random random = new Random();
    private static final Map<String, byte[]> transferredAccounts = new HashMap<String, byte[]>();
    private static final List<Record> eventRuns = new ArrayList<Record>();
    private static final List<EventEntry> eventEntries = new ArrayList<EventEntry>();
    private static int tourneyCount;

    static {
        load();
    }

    private static class User implements Serializable {
        private static final long serialVersionUID = 1L;
        String uid;
        String name;
        String country;
        String password;
        final Map<Integer, Integer> ratings = new HashMap<Integer, Integer>();

        int rating(int level) {
            Integer rating = ratings.get(level);
            return rating == null ? 0 : rating;
        }
    }

    private static class Record implements Serializable {
        private static final long serialVersionUID = 1L;
        User user;
        int level;
        int distance;
        int carId;
        int time;
        byte[] race;
        long sentAt = System.currentTimeMillis();
    }

    private static class Entry {
        User user;
        int time = -1;
        int carId;
        int place;
    }

    private static class TourneyState {
        String id;
        int level;
        int distance;
        String vehicle;
        long createdAt = System.currentTimeMillis();
        long startedAt;
        boolean finished;
        final List<Entry> entries = new ArrayList<Entry>();

        Entry entry(User user) {
            for (Entry e : entries) {
                if (e.user == user) return e;
            }
            return null;
        }

        boolean started() {
            if (startedAt == 0 && !entries.isEmpty()
                    && (entries.size() >= 2 || System.currentTimeMillis() - createdAt >= TOURNEY_WAIT_MILLIS)) {
                startedAt = System.currentTimeMillis();
            }
            return startedAt != 0;
        }
    }

    /** A player's score in a tournament event. */
    private static class EventEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        long eventId;
        User user;
        int score;
        long changedAt;
    }

    @SuppressWarnings("unchecked")
    private static void load() {
        String path = System.getProperty("dragracing.server.data");
        if (path == null || !new File(path).isFile()) return;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            users.addAll((List<User>) in.readObject());
            worldRecords.addAll((List<Record>) in.readObject());
            quickRecords.addAll((List<Record>) in.readObject());
            transferredAccounts.putAll((Map<String, byte[]>) in.readObject());
            eventRuns.addAll((List<Record>) in.readObject());
            eventEntries.addAll((List<EventEntry>) in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot read the race server's data file " + path, e);
        }
    }

    /**
     * Writes all the server holds to the data file, if there is one; called under LOCK after
     * each change.
     */
    private static void save() {
        String path = System.getProperty("dragracing.server.data");
        if (path == null) return;
        File file = new File(path);
        File temp = new File(path + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(users);
            out.writeObject(worldRecords);
            out.writeObject(quickRecords);
            out.writeObject(transferredAccounts);
            out.writeObject(eventRuns);
            out.writeObject(eventEntries);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the race server's data file " + path, e);
        }
        if (!temp.renameTo(file)) {
            throw new IllegalStateException("cannot write the race server's data file " + path);
        }
    }

    private static User userByPassword(String password) throws RequestException {
        if (password != null) {
            for (User user : users) {
                if (password.equals(user.password)) return user;
            }
        }
        throw new RequestException(RequestExceptionTypes.WRONG_PASSWORD);
    }

    private static void checkName(String name, User owner) throws RequestException {
        if (name == null || name.trim().length() == 0 || name.length() > MAX_NAME_LENGTH || name.indexOf('~') >= 0) {
            throw new RequestException(RequestExceptionTypes.NAME_SYNTAX);
        }
        for (User user : users) {
            if (user != owner && user.name.equalsIgnoreCase(name)) {
                throw new RequestException(RequestExceptionTypes.NAME_USED);
            }
        }
    }

    private static String field(String text) {
        return text == null || text.length() == 0 ? "-" : text;
    }

    private static Record record(String password, int level, int distance, int time, byte[] race) throws RequestException {
        User user = userByPassword(password);
        if (race == null || race.length == 0) {
            throw new RequestException(RequestExceptionTypes.WRONG_DATA);
        }
        Record record = new Record();
        record.user = user;
        record.level = level;
        record.distance = distance;
        // the first byte of race data is the car type
        record.carId = race[0] & 0xFF;
        record.time = time;
        record.race = race.clone();
        return record;
    }

    public static class UserManager {
        /**
         * Registers a new user under a new uid; the password sent is replaced by a new one.
         */
        public static UserResponse register(String name, OsType osType, String countryCode, String password) throws RequestException {
            synchronized (LOCK) {
                checkName(name, null);
                User user = new User();
                user.uid = String.valueOf(users.size() + 1);
                user.name = name;
                user.country = countryCode;
                user.password = UUID.randomUUID().toString();
                users.add(user);
                save();
                return new UserResponse(user.uid, user.name, user.password);
            }
        }

        public static void setUserAdditionalInfo(UserChangeRequest request) throws RequestException {
            synchronized (LOCK) {
                User user = userByPassword(request.getPassword());
                if (request.getName() != null) {
                    checkName(request.getName(), user);
                    user.name = request.getName();
                    save();
                }
            }
        }

        /**
         * Finds the user by uid (the password must match when it is sent), else by name, else by
         * password.
         */
        public static UserResponse getUserInfo(GetUserRequest request) throws RequestException {
            synchronized (LOCK) {
                for (User user : users) {
                    boolean found;
                    if (request.getUid() != null) {
                        found = user.uid.equals(request.getUid());
                    } else if (request.getName() != null) {
                        found = user.name.equalsIgnoreCase(request.getName());
                    } else {
                        found = user.password.equals(request.getPassword());
                    }
                    if (found) {
                        if (request.getPassword() != null && !request.getPassword().equals(user.password)) {
                            throw new RequestException(RequestExceptionTypes.WRONG_PASSWORD);
                        }
                        return new UserResponse(user.uid, user.name, null);
                    }
                }
                throw new RequestException(RequestExceptionTypes.USER_NOT_FOUND);
            }
        }

        /**
         * Keeps an account's data under a new six-digit PIN, for taking it to another device.
         */
        public static String storeAccount(String password, byte[] data) throws RequestException {
            synchronized (LOCK) {
                userByPassword(password);
                if (data == null || data.length == 0) {
                    throw new RequestException(RequestExceptionTypes.WRONG_DATA);
                }
                String pin;
                do {
                    pin = String.valueOf(100000 + random.nextInt(900000));
                } while (transferredAccounts.containsKey(pin));
                transferredAccounts.put(pin, data.clone());
                save();
                return pin;
            }
        }

        /**
         * The data stored under the PIN; each PIN works once.
         */
        public static byte[] restoreAccount(String pin) throws RequestException {
            synchronized (LOCK) {
                byte[] data = transferredAccounts.remove(pin);
                if (data == null) {
                    throw new RequestException(RequestExceptionTypes.NO_DATA);
                }
                save();
                return data;
            }
        }
    }

    public static class GameGeneral {
        /**
         * @return this machine's time in seconds
         */
        public static long receiveServerTime() throws RequestException {
            return System.currentTimeMillis() / 1000;
        }
    }

    public static class WorldRecords {
        public static void sendRecord(String password, int level, int distance, int speed, int time, byte[] race) throws RequestException {
            synchronized (LOCK) {
                worldRecords.add(record(password, level, distance, time, race));
                save();
            }
        }

        /**
         * @param type 1 for today's records, any other for all time
         */
        public static BattleResponse receiveRecord(int level, int distance, int carId, int type) throws RequestException {
            synchronized (LOCK) {
                for (Record record : best(type)) {
                    if (record.level == level && record.distance == distance && record.carId == carId) {
                        return new BattleResponse(record.race.clone());
                    }
                }
                throw new RequestException(RequestExceptionTypes.NO_DATA);
            }
        }

        /**
         * @return "level~distance~carId~name~time" of each best record, joined by "~~"; empty if none
         */
        public static String receiveRecordFullTable(int type) throws RequestException {
            synchronized (LOCK) {
                StringBuilder table = new StringBuilder();
                for (Record record : best(type)) {
                    if (table.length() > 0) table.append("~~");
                    table.append(record.level).append('~').append(record.distance).append('~').append(record.carId)
                            .append('~').append(field(record.user.name)).append('~').append(record.time);
                }
                return table.toString();
            }
        }

        /**
         * The lowest time per level, distance and car among all runs sent, records and quick-race
         * runs alike; the earlier run wins a tie.
         */
        private static List<Record> best(int type) {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            Map<String, Record> best = new LinkedHashMap<String, Record>();
            List<Record> runs = new ArrayList<Record>(worldRecords);
            runs.addAll(quickRecords);
            Collections.sort(runs, new Comparator<Record>() {
                public int compare(Record a, Record b) {
                    return Long.compare(a.sentAt, b.sentAt);
                }
            });
            for (Record record : runs) {
                if (type == 1 && record.sentAt < today.getTimeInMillis()) continue;
                String key = record.level + "~" + record.distance + "~" + record.carId;
                Record old = best.get(key);
                if (old == null || record.time < old.time) best.put(key, record);
            }
            return new ArrayList<Record>(best.values());
        }
    }

    public static class QuickBattleManager {
        public static void sendQuickBattleBasicRecord(String password, int level, int distance, int time, byte[] race) throws RequestException {
            synchronized (LOCK) {
                quickRecords.add(record(password, level, distance, time, race));
                save();
            }
        }

        /**
         * A random other player's latest race at this level and distance, else the player's own.
         */
        public static BattleResponse receiveQuickBattleBasicRecord(String password, int level, int distance) throws RequestException {
            synchronized (LOCK) {
                User user = userByPassword(password);
                Map<User, Record> latest = new LinkedHashMap<User, Record>();
                for (Record record : quickRecords) {
                    if (record.level == level && record.distance == distance) latest.put(record.user, record);
                }
                Record own = latest.remove(user);
                List<Record> others = new ArrayList<Record>(latest.values());
                Record record = others.isEmpty() ? own : others.get(random.nextInt(others.size()));
                if (record == null) {
                    throw new RequestException(RequestExceptionTypes.NO_DATA);
                }
                return new BattleResponse(record.race.clone());
            }
        }

        /**
         * @return the user's fastest race per level and distance as "level~distance~time~race"
         *         (race in Base64), joined by "~~"
         */
        public static String receiveUserBestRecords(String uid) {
            synchronized (LOCK) {
                Map<String, Record> best = new LinkedHashMap<String, Record>();
                for (Record record : quickRecords) {
                    if (!record.user.uid.equals(uid)) continue;
                    String key = record.level + "~" + record.distance;
                    Record old = best.get(key);
                    if (old == null || record.time < old.time) best.put(key, record);
                }
                StringBuilder text = new StringBuilder();
                for (Record record : best.values()) {
                    if (text.length() > 0) text.append("~~");
                    text.append(record.level).append('~').append(record.distance).append('~').append(record.time)
                            .append('~').append(java.util.Base64.getEncoder().encodeToString(record.race));
                }
                return text.toString();
            }
        }
    }

    public static class Tourney {
        public static boolean isOpen() throws RequestException {
            return true;
        }

        /**
         * Joins the waiting tournament of this level and distance, or opens a new one.
         */
        public static TourneyInfoResponse RegisterTourney(String password, int level, int distance, int carType) throws RequestException {
            synchronized (LOCK) {
                User user = userByPassword(password);
                TourneyState joined = null;
                for (TourneyState t : tourneys.values()) {
                    if (t.level == level && t.distance == distance && !t.started()
                            && (t.entry(user) != null || t.entries.size() < MAX_TOURNEY_PLAYERS)) {
                        joined = t;
                        break;
                    }
                }
                if (joined == null) {
                    joined = new TourneyState();
                    joined.id = String.valueOf(++tourneyCount);
                    joined.level = level;
                    joined.distance = distance;
                    if (level == RANDOM_CAR_LEVEL) {
                        long settings = DR_Utils.getRandomCarSettings(false);
                        joined.vehicle = (settings >> 56) + "~" + settings;
                    } else {
                        joined.vehicle = String.valueOf(carType);
                    }
                    tourneys.put(joined.id, joined);
                }
                if (joined.entry(user) == null) {
                    Entry entry = new Entry();
                    entry.user = user;
                    joined.entries.add(entry);
                }
                return new TourneyInfoResponse(joined.id, joined.level, joined.distance, joined.vehicle);
            }
        }

        /**
         * @return the waiting players "name~rating~country" joined by "~~", then "1" once started
         *         and "3" when every player has sent a result
         */
        public static String ReceiveTourneyInfo(String id, int level, int distance) throws RequestException {
            synchronized (LOCK) {
                TourneyState t = tourney(id);
                if (t.finished) return "3";
                if (t.started()) return "1";
                StringBuilder list = new StringBuilder();
                for (Entry e : t.entries) {
                    if (list.length() > 0) list.append("~~");
                    list.append(field(e.user.name)).append('~').append(e.user.rating(t.level)).append('~').append(field(e.user.country));
                }
                return list.toString();
            }
        }

        public static String receiveRandomCar(String id) throws RequestException {
            synchronized (LOCK) {
                return tourney(id).vehicle;
            }
        }

        /**
         * Leaves the tournament; a tournament left empty is closed.
         */
        public static void CancelTourney(String password, int level, int distance, String id) throws RequestException {
            synchronized (LOCK) {
                User user = userByPassword(password);
                TourneyState t = tourney(id);
                Entry entry = t.entry(user);
                if (entry != null && entry.time < 0 && !t.finished) {
                    t.entries.remove(entry);
                    if (t.entries.isEmpty()) {
                        tourneys.remove(id);
                    } else {
                        finishIfDone(t);
                    }
                }
            }
        }

        /**
         * The race time is the time from the start to this result: the first to finish sends first.
         */
        public static void sendResult(String password, String id, int level, byte[] info) throws RequestException {
            synchronized (LOCK) {
                User user = userByPassword(password);
                TourneyState t = tourney(id);
                Entry entry = t.entry(user);
                if (entry == null || !t.started()) {
                    throw new RequestException(RequestExceptionTypes.TOURNEY_NOT_FOUND);
                }
                if (info == null || info.length == 0) {
                    throw new RequestException(RequestExceptionTypes.WRONG_DATA);
                }
                if (entry.time < 0) {
                    entry.time = (int) (System.currentTimeMillis() - t.startedAt);
                    entry.carId = info[0] & 0xFF;
                    finishIfDone(t);
                }
            }
        }

        /**
         * @return "place~name~country~carId~time~rating" per player, joined by "~~"
         */
        public static String receiveResults(String id) throws RequestException {
            synchronized (LOCK) {
                TourneyState t = tourney(id);
                if (!t.finished) {
                    throw new RequestException(RequestExceptionTypes.TOURNEY_NOT_FINISHED);
                }
                StringBuilder table = new StringBuilder();
                for (Entry e : t.entries) {
                    if (table.length() > 0) table.append("~~");
                    table.append(e.place).append('~').append(field(e.user.name)).append('~').append(field(e.user.country))
                            .append('~').append(e.carId).append('~').append(e.time).append('~').append(e.user.rating(t.level));
                }
                return table.toString();
            }
        }

        /**
         * @param type the tournament level
         * @return "place~name~country~rating" of the best players joined by "~~", then
         *         "~~~place~rating" of the asking player
         */
        public static String receiveRating(String password, int type) throws RequestException {
            synchronized (LOCK) {
                User me = userByPassword(password);
                final int level = type;
                List<User> rated = new ArrayList<User>();
                for (User user : users) {
                    if (user.rating(level) > 0) rated.add(user);
                }
                Collections.sort(rated, new Comparator<User>() {
                    public int compare(User a, User b) {
                        return b.rating(level) - a.rating(level);
                    }
                });
                StringBuilder table = new StringBuilder();
                for (int i = 0; i < rated.size() && i < RATING_TABLE_SIZE; i++) {
                    User user = rated.get(i);
                    if (table.length() > 0) table.append("~~");
                    table.append(i + 1).append('~').append(field(user.name)).append('~').append(field(user.country)).append('~').append(user.rating(level));
                }
                int place = rated.indexOf(me);
                table.append("~~~").append(place < 0 ? NO_PLACE : place + 1).append('~').append(me.rating(level));
                return table.toString();
            }
        }

        private static TourneyState tourney(String id) throws RequestException {
            TourneyState t = id == null ? null : tourneys.get(id);
            if (t == null) {
                throw new RequestException(RequestExceptionTypes.TOURNEY_NOT_FOUND);
            }
            return t;
        }

        /**
         * Once everyone has a time, places go by time and each player gains 10 points per player
         * placed at or below them.
         */
        private static void finishIfDone(TourneyState t) {
            for (Entry e : t.entries) {
                if (e.time < 0) return;
            }
            Collections.sort(t.entries, new Comparator<Entry>() {
                public int compare(Entry a, Entry b) {
                    return a.time - b.time;
                }
            });
            int n = t.entries.size();
            for (int i = 0; i < n; i++) {
                Entry e = t.entries.get(i);
                e.place = i + 1;
                e.user.ratings.put(t.level, e.user.rating(t.level) + 10 * (n - i));
            }
            t.finished = true;
            save();
        }
    }
    /**
     * The ticketed tournament events. Each event runs two days and a new one starts every day at
     * 00:00 UTC, so two are always on; its id is the number of the day it starts. Every other
     * event is for street cars of levels 1 to 5, which a new player's car can enter; the ones
     * between take the other kinds in turn. A race adds to the player's score in the event;
     * places go by score, the earlier to reach it first.
     */
    public static class TourneyEvents {
        private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
        private static final int EVENT_DAYS = 2;
        private static final String[] TYPES = {"CLASSIC_JUNE", "CLASSIC_PRO", "CLASSIC_JUNE", "TRACK4x4_JUNE",
                "CLASSIC_JUNE", "TRACK4x4_PRO"};
        private static final int WIN_SCORE = 10, FINISH_SCORE = 3;
        /** The reward container for places 4 on: silver to carbon down to these top percents, then plastic. */
        private static final int[] REWARD_TOP_PERCENTS = {10, 20, 30, 50, 75};

        /**
         * @return "serverTime" (ms) then "~~id~type~startTime~endTime" of each event on, the one
         *         for street cars (an even day's) first, so it is the first row on every day
         */
        public static String receiveEvents(String password) throws RequestException {
            synchronized (LOCK) {
                userByPassword(password);
                long now = System.currentTimeMillis();
                long today = now / DAY_MILLIS;
                StringBuilder text = new StringBuilder().append(now);
                for (long id : new long[] {today - today % 2, today - 1 + today % 2}) {
                    text.append("~~").append(id).append('~').append(type(id)).append('~').append(id * DAY_MILLIS)
                            .append('~').append(end(id));
                }
                return text.toString();
            }
        }

        /**
         * @return "eventId~place~rewardIndex~type" (place 1-based) of each ended event the player
         *         raced, joined by "~~"; empty if none
         */
        public static String receiveEventRewards(String password) throws RequestException {
            synchronized (LOCK) {
                User user = userByPassword(password);
                long now = System.currentTimeMillis();
                StringBuilder text = new StringBuilder();
                for (EventEntry entry : eventEntries) {
                    if (entry.user != user || end(entry.eventId) >= now) continue;
                    List<EventEntry> board = board(entry.eventId);
                    int place = board.indexOf(entry) + 1;
                    if (text.length() > 0) text.append("~~");
                    text.append(entry.eventId).append('~').append(place).append('~').append(rewardIndex(place, board.size()))
                            .append('~').append(type(entry.eventId));
                }
                return text.toString();
            }
        }

        /**
         * @return "name~score" of the players by place, joined by "~~", then "~~~place~score~rewardIndex"
         *         of the asking player: place 0-based, the one after the last and reward -1 before
         *         the player's first race in the event
         */
        public static String receiveLeaderBoard(String password, long eventId) throws RequestException {
            synchronized (LOCK) {
                return leaderBoard(userByPassword(password), eventId);
            }
        }

        /**
         * A random other player's run at this level and distance, of the same car if there is one,
         * from all the runs sent (quick races, records and event races); else the player's own.
         */
        public static BattleResponse receiveOpponent(String password, long eventId, int level, int distance, int carId)
                throws RequestException {
            synchronized (LOCK) {
                User user = userByPassword(password);
                List<Record> runs = new ArrayList<Record>(quickRecords);
                runs.addAll(worldRecords);
                runs.addAll(eventRuns);
                List<Record> others = new ArrayList<Record>();
                List<Record> sameCar = new ArrayList<Record>();
                Record own = null;
                for (Record run : runs) {
                    if (run.level != level || run.distance != distance) continue;
                    if (run.user == user) {
                        own = run;
                    } else {
                        others.add(run);
                        if (run.carId == carId) sameCar.add(run);
                    }
                }
                if (!sameCar.isEmpty()) others = sameCar;
                Record run = others.isEmpty() ? own : others.get(random.nextInt(others.size()));
                if (run == null) {
                    throw new RequestException(RequestExceptionTypes.NO_DATA);
                }
                return new BattleResponse(run.race.clone());
            }
        }

        /**
         * Adds an event race to the player's score: 10 for a win, 3 for a race finished behind,
         * nothing for one left (no race data). The run joins the event opponents.
         *
         * @return the leaderboard as receiveLeaderBoard gives it
         */
        public static String sendResult(String password, long eventId, int level, int distance, boolean win, byte[] race)
                throws RequestException {
            synchronized (LOCK) {
                User user = userByPassword(password);
                EventEntry entry = null;
                for (EventEntry e : eventEntries) {
                    if (e.eventId == eventId && e.user == user) entry = e;
                }
                if (entry == null) {
                    entry = new EventEntry();
                    entry.eventId = eventId;
                    entry.user = user;
                    eventEntries.add(entry);
                }
                int points = race == null || race.length == 0 ? 0 : (win ? WIN_SCORE : FINISH_SCORE);
                if (points > 0 || entry.changedAt == 0) {
                    entry.score += points;
                    entry.changedAt = System.currentTimeMillis();
                }
                if (race != null && race.length > 0) {
                    eventRuns.add(record(password, level, distance, 0, race));
                }
                save();
                return leaderBoard(user, eventId);
            }
        }

        private static String type(long eventId) {
            return TYPES[(int) (eventId % TYPES.length)];
        }

        private static long end(long eventId) {
            return (eventId + EVENT_DAYS) * DAY_MILLIS - 1;
        }

        private static List<EventEntry> board(long eventId) {
            List<EventEntry> board = new ArrayList<EventEntry>();
            for (EventEntry entry : eventEntries) {
                if (entry.eventId == eventId) board.add(entry);
            }
            Collections.sort(board, new Comparator<EventEntry>() {
                public int compare(EventEntry a, EventEntry b) {
                    return a.score != b.score ? b.score - a.score : Long.compare(a.changedAt, b.changedAt);
                }
            });
            return board;
        }

        private static String leaderBoard(User user, long eventId) {
            List<EventEntry> board = board(eventId);
            StringBuilder text = new StringBuilder();
            int place = board.size(), score = 0, reward = -1;
            for (int i = 0; i < board.size(); i++) {
                EventEntry entry = board.get(i);
                if (i > 0) text.append("~~");
                text.append(field(entry.user.name)).append('~').append(entry.score);
                if (entry.user == user) {
                    place = i;
                    score = entry.score;
                    reward = rewardIndex(i + 1, board.size());
                }
            }
            return text.append("~~~").append(place).append('~').append(score).append('~').append(reward).toString();
        }

        /**
         * The reward container (in the game's order, platinum first) for a 1-based place among
         * count players: platinum, diamond and golden for the first three.
         */
        private static int rewardIndex(int place, int count) {
            if (place <= 3) return place - 1;
            for (int i = 0; i < REWARD_TOP_PERCENTS.length; i++) {
                if (place * 100 <= count * REWARD_TOP_PERCENTS[i]) return 3 + i;
            }
            return 3 + REWARD_TOP_PERCENTS.length;
        }
    }
}
