/*
 * Leaderboard entry with name, rating, time, place, car index, level and distance flag. The
 * comparator sorts by level, then distance, then time. setId, from IdSetter, stores the given id
 * as place. isPlayer matches the name against the stored user name.
 */
package com.telrilin.engine.game;

import cm.common.gdx.app.App;
import cm.common.util.CalcUtils;
import cm.common.util.array.IdSetter;

import com.telrilin.DragRacing.api.PlayerDataHolder;

import java.util.Comparator;

public class Racer implements IdSetter {

	/**
	 * isTimeOut matches only when time equals this value exactly.
	 */
	private static final int TIME_OUT_TIME = 100000;
	/**
	 * Orders by level, then by distance, then by ascending time. An equal time puts the player
	 * first; two other drivers with an equal time compare equal.
	 */
	public static final Comparator<Racer> comparator = new Comparator<Racer>() {
		@Override
		public int compare(Racer r1, Racer r2) {
			int l2 = r2.level;
			boolean m2 = r2.distance400m;
			// Level decides first. Only when levels match are the distance flags compared, and
			// they are negated before comparing, which reverses the order CalcUtils gives for the
			// raw flags.
			if (r1.level != l2 || r1.distance400m != m2) {
				if (r1.level != l2) {
					return CalcUtils.compareTo(r1.level, l2);
				}
				boolean d1 = !r1.distance400m;
				boolean d2 = !m2;
				return CalcUtils.compareTo(d1, d2);
			}
			if (r2.time != r1.time) {
				return CalcUtils.compareTo(r1.time, r2.time);
			}
			return r1.isPlayer() ?-1 :r2.isPlayer() ?1 :0;
		}
	};

	public String name;
	public int rating;
	public int time;
	public int place;
	public int carIdx;
	public boolean distance400m = false;
	public int level = 0;

	public Racer(String name, int rating, int place) {
		super();

		this.name = name;
		this.rating = rating;
		this.place = place;
		// Rating-only racers get time = -rating, so ascending time puts higher ratings first. For
		// example, 900 and 500 become -900 and -500.
		time = -rating;
	}
	public Racer(String name, int rating, int place, int sec, int carIdx) {
		super();

		this.name = name;
		this.rating = rating;
		this.place = place;
		this.time = sec;
		this.carIdx = carIdx;
	}

	public Racer(String name, int level, int sec, int carIdx, boolean m400) {
		super();

		this.name = name;
		this.distance400m = m400;
		this.level = level;
		this.time = sec;
		this.carIdx = carIdx;
	}

	public boolean isTimeOut() { return time == TIME_OUT_TIME; }

	/**
	 * Matches the comparator except on ties. Equal times return -1 for the player and 1 otherwise,
	 * never 0.
	 */
	@Deprecated
	public int compareTo(Object object) {
		Racer r2 = (Racer)object;

		int l2 = r2.level;
		boolean m2 = r2.distance400m;
		if (this.level != l2 || this.distance400m != m2) {
			if (this.level != l2) return new Integer(this.level).compareTo(new Integer(l2));
			boolean d1 = !this.distance400m;
			boolean d2 = !m2;
			// Boolean orders false before true, so with the flags negated, 400 m entries sort
			// first here.
			return new Boolean(d1).compareTo(new Boolean(d2));
		}

		if (r2.time == this.time) return isPlayer() ?-1 :1;

		return new Integer(this.time).compareTo(new Integer(r2.time));
	}

	/**
	 * An exception during the lookup, a missing holder or a null name all give false.
	 */
	public boolean isPlayer() {
		try {
			PlayerDataHolder holder = App.get(PlayerDataHolder.class);
			if (holder != null && name != null) return name.equals(holder.getVar().getUserName());
		} catch (Exception e) {}
		return false;
	}

	@Override
	public void setId(int id) { place = id; }
}
