/*
 * Plays Sound and Music assets fetched by name through AssetApi.get, which loads a missing asset
 * on demand. Looping sound ids and looping music names are tracked so volume changes, stopMusic
 * and the unload hook can reach what is playing; as an AssetApi listener it stops a sound or track
 * before its asset is unloaded. SoundSettings holds the global volumes and pause flag: a nonzero
 * change rescales tracked items, zero stops them. render advances registered MusicEffects each
 * frame and drops any that return false.
 */
package cm.common.gdx.api.audio;

import cm.common.gdx.api.assets.AssetApi;
import cm.common.gdx.app.AppAdapter;
import cm.common.gdx.app.Renderable;
import cm.common.util.impl.ArrayMap;

import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.assets.RefCountedContainer;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Sound manager for you
 * 
 *
 */
public class AudioApiImpl extends AppAdapter implements AudioApi, AssetManagerEx.AssetApiListener, Renderable {
	AssetApi manager;
	boolean soundsPaused;
	boolean soundsLocked;
	/**
	 * Latest loop instance id per sound name, read by setSoundVolume, setSoundRate and
	 * setSoundsVolume.
	 */
	ArrayMap<String, Long> loopingSounds;
	ArrayMap<String, MusicEffect> musicEffects;
	Array<String> loopingMusic;
	SoundSettings settings;

	public AudioApiImpl(final AssetApi manager) {
		this.manager = manager;
		this.manager.addListener(this);
		this.loopingSounds = new ArrayMap<String, Long>(String.class, Long.class, false, 16);
		this.musicEffects = new ArrayMap<String, MusicEffect>(String.class, MusicEffect.class, false, 3);
		this.loopingMusic = new Array<String>(false, 4, String.class);
		this.settings = new SoundSettings();
	}

	@Override
	public void playSound(String name, float v) {
		if (settings.soundVolume != MUTE_VOLUME)
			manager.get(name, Sound.class).play(settings.soundVolume * v, 1.01f, 0);
	}

	@Override
	public void playSound(String name) {
		playSound(name, MAX_VOLUME);
	}

	@Override
	public long loopSound(String name, float v) {
		// Muted: nothing plays or is recorded, and -1 is returned instead of an id.
		if (settings.soundVolume == MUTE_VOLUME)
			return -1;
		long soundId = manager.get(name, Sound.class).loop(settings.soundVolume * v, 1.01f, 0);
		// One id is kept per name, so looping the same sound again replaces the stored id with the
		// newer instance's.
		int idx = loopingSounds.indexOfKey(name, false);
		if (idx == -1)
			loopingSounds.put(name, soundId);
		else
			loopingSounds.setValue(idx, soundId);
		return soundId;
	}

	@Override
	public long loopSound(String name) {
		return loopSound(name, MAX_VOLUME);
	}

	@Override
	public void setSoundVolume(String name, float v) {
		Sound sound = manager.get(name, Sound.class);
		Long soundId = loopingSounds.get(name);
		// Without a recorded loop id, id 0 is used; v is applied as given, not multiplied by the
		// global sound volume.
		sound.setVolume(soundId == null ? 0 : soundId, v);
	}

	@Override
	public void setSoundRate(String name, float rate) {
		Long soundId = loopingSounds.get(name);
		manager.get(name, Sound.class).setPitch(soundId == null ? 0 : soundId, rate);
	}

	@Override
	public void stopSound(String name) {
		loopingSounds.removeKey(name, false);
		manager.get(name, Sound.class).stop();
	}

	@Override
	public void stopSounds() {
		ObjectMap<String, RefCountedContainer> assets = manager.getManager().getAssetsByType(Sound.class);
		// A null map from getAssetsByType is skipped.
		if (assets != null)
			for (RefCountedContainer ref : assets.values())
				ref.getObject(Sound.class).stop();
		loopingSounds.clear();
	}

	@Override
	public void playMusic(String name) {
		playMusic(name, MAX_VOLUME, false);
	}

	@Override
	public void loopMusic(String name) {
		playMusic(name, MAX_VOLUME, true);
	}

	@Override
	public void playMusic(String name, float v) {
		playMusic(name, v, false);
	}

	@Override
	public void loopMusic(String name, float v) {
		playMusic(name, v, true);
	}

	@Override
	public void stopMusic(String name) {
		loopingMusic.removeValue(name, false);
		manager.get(name, Music.class).stop();
	}

	@Override
	public void setMusicVolume(String name, float v) {
		manager.get(name, Music.class).setVolume(settings.musicVolume * v);
	}

	@Override
	public float getMusicVolume(String name) {
		// Reports the level relative to the global music volume: a track at 0.25 with a global 0.5
		// returns 0.5. A global of 0 makes this float division yield NaN or infinity.
		return manager.get(name, Music.class).getVolume() / settings.musicVolume;
	}

	@Override
	public void stopMusic() {
		// Only looping tracks are recorded, so music started by playMusic without looping keeps
		// playing; all effects are dropped too.
		for (int i = 0; i < loopingMusic.size; i++) {
			String name = loopingMusic.items[i];
			manager.get(name, Music.class).stop();
		}
		loopingMusic.clear();
		musicEffects.clear();
	}

	@Override
	public boolean musicLooping(String name) {
		return loopingMusic.contains(name, false);
	}

	@Override
	public void addMusicEffect(String name, MusicEffect effect) {
		musicEffects.put(name, effect);
	}

	@Override
	public boolean soundLooping(String name) {
		return loopingSounds.containsKey(name);
	}

	@Override
	public void freeSound(String name) {
		manager.unload(name);
	}

	@Override
	public void freeMusic(String name) {
		manager.unload(name);
	}

	@Override
	public void freeSounds() {
		manager.unloadType(Sound.class, false);
	}

	@Override
	public void freeMusic() {
		manager.unloadType(Music.class, false);
	}

	/**
	 * @return Audio settings
	 */
	@Override
	public Settings getSettings() {
		return settings;
	}

	public class SoundSettings implements Settings {
		float soundVolume = MAX_VOLUME;
		float musicVolume = MAX_VOLUME;
		boolean paused = false;

		public SoundSettings() {
		}

		@Override
		public void setSoundVolume(float value) {
			// Zero stops all sounds rather than scaling them; the field is written last.
			if (value == MUTE_VOLUME)
				stopSounds();
			else if (value != soundVolume)
				setSoundsVolume(value);
			this.soundVolume = value;
		}

		@Override
		public void setMusicVolume(float value) {
			// The rescale must run before musicVolume is overwritten, because it divides each
			// track's volume by the old global to recover its own level. After a mute, stopMusic
			// has emptied loopingMusic and playMusic refuses to start, so the loop never divides
			// by zero.
			if (value == MUTE_VOLUME)
				stopMusic();
			else if (value != musicVolume)
				AudioApiImpl.this.setMusicVolume(value);
			this.musicVolume = value;
		}

		@Override
		public float getSoundVolume() {
			return soundVolume;
		}

		@Override
		public float getMusicVolume() {
			return musicVolume;
		}

		@Override
		public boolean musicMuted() {
			return musicVolume == MUTE_VOLUME;
		}

		@Override
		public boolean soundMuted() {
			return soundVolume == MUTE_VOLUME;
		}

		@Override
		public void setSoundPause(boolean pause) {
			// paused is stored before resumeSounds runs, since resumeSounds returns early while it
			// is set.
			this.paused = pause;
			if (paused)
				pauseSounds();
			else
				resumeSounds();
		};

		@Override
		public boolean soundPaused() {
			return paused;
		}
	}

	/**
	 * Stops sound or music before its asset is unloaded
	 */
	@Override
	public void beforeAssetUnload(String asset, Class<?> type, boolean dependency) {
		// Identity comparison: only the exact Sound and Music classes are stopped.
		if (type == Sound.class) {
			stopSound(asset);
		} else if (type == Music.class) {
			stopMusic(asset);
		}
	}

	/**
	 * Resumes sounds unless they are locked
	 * 
	 */
	@Override
	public void resume() {
		// Skipped while locked; resumeSounds also does nothing while settings report sounds
		// paused.
		if (!soundsLocked)
			resumeSounds();
	}

	public void resumeSounds() {
		if (settings.soundPaused())
			return;
		ObjectMap<String, RefCountedContainer> assets = manager.getManager().getAssetsByType(Sound.class);
		if (assets != null)
			for (RefCountedContainer ref : assets.values())
				ref.getObject(Sound.class).resume();
	}

	public void pauseSounds() {
		ObjectMap<String, RefCountedContainer> assets = manager.getManager().getAssetsByType(Sound.class);
		if (assets != null)
			for (RefCountedContainer ref : assets.values())
				ref.getObject(Sound.class).pause();
	}

	@Override
	public void pause() {
		pauseSounds();
	}

	/**
	 * Renderable interface
	 * 
	 */
	@Override
	public void render(float delta) {
		if (musicEffects.size == 0)
			return;
		// Walks backwards so removing index i leaves the unvisited entries below it in place.
		for (int i = musicEffects.size - 1; i >= 0; i--)
			if (!musicEffects.values[i].update(musicEffects.keys[i], delta, this))
				musicEffects.removeIndex(i);
	}

	@Override
	public void lockSounds(boolean locked) {
		this.soundsLocked = locked;
	}

	private void playMusic(String name, float v, boolean looping) {
		// Does nothing while music is muted. Looping is set before play, and a name is recorded in
		// loopingMusic only once.
		if (settings.musicVolume != MUTE_VOLUME) {
			Music music = manager.get(name, Music.class);
			music.setLooping(looping);
			music.setVolume(settings.musicVolume * v);
			music.play();
			if (looping && !loopingMusic.contains(name, false))
				loopingMusic.add(name);
		}
	}

	private void setMusicVolume(float v) {
		for (int i = 0; i < loopingMusic.size; i++) {
			String name = loopingMusic.items[i];
			Music music = manager.get(name, Music.class);
			// Example: old global 0.5, track at 0.4, new global 1.0 gives 0.4 / 0.5 * 1.0 = 0.8,
			// keeping the track's own 0.8 factor.
			music.setVolume((music.getVolume() / settings.musicVolume) * v);
		}
	}

	private void setSoundsVolume(float v) {
		// Each looping instance is set straight to the new global value, so the per-call factor
		// given to loopSound is not kept.
		for (int i = 0; i < loopingSounds.size; i++)
			manager.get(loopingSounds.keys[i], Sound.class).setVolume(loopingSounds.values[i], v);
	}
}
