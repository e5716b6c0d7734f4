package cm.common.gdx.api.audio;

/**
 * Sound manager for you
 * 
 *
 */
public interface AudioApi {
	/**
	 * Maximum volume
	 */
	public final static float MAX_VOLUME = 1f;

	/**
	 * Muted volume
	 */
	public final static float MUTE_VOLUME = 0f;

	/**
	 * Plays sound with custom volume
	 * 
	 * @param name
	 *            Sound name
	 * @param v
	 *            Playing volume
	 */
	public void playSound(final String name, final float v);

	/**
	 * Plays sound with default volume
	 * 
	 * @param name
	 *            Sound name
	 */
	public void playSound(final String name);

	/**
	 * Loops sound with custom volume
	 * 
	 * @param name
	 *            Sound name
	 * @param v
	 *            Playing volume
	 * @return soundId for managing through AudioApi
	 */
	public long loopSound(String name, float v);

	/**
	 * Loops sound with default volume
	 * @param name
	 */
	public long loopSound(String name);

	/**
	 * Set looping sound volume. Sound should be looping.
	 * 
	 * @param name
	 *            Sound name
	 * 
	 * @param v
	 *            Playing volume
	 */
	public void setSoundVolume(String name, float v);

	/**
	 * Set looping sound rate. Sound should be looping.
	 * 
	 * @param rate
	 *            The rate between 0.5 and 2
	 */
	public void setSoundRate(String name, float rate);

	/**
	 * Stop sound desposing
	 * 
	 * @param name
	 *            Sound name
	 */
	public void stopSound(String name);

	/**
	 * Stop all sounds playing
	 */
	public void stopSounds();

	/**
	 * Is sound looping
	 * 
	 * @return Is sound looping
	 */
	public boolean soundLooping(String name);

	/**
	 * Dispose stopping and freeing sound
	 * 
	 * @param name
	 *            Sound name
	 */
	public void freeSound(String name);

	/**
	 * Dispose stopping and freeing music
	 * 
	 * @param name
	 *            Music name
	 */
	public void freeMusic(String name);

	/**
	 * Removes all currently playing sounds. The sound won't be available until
	 * it is needed again.
	 */
	public void freeSounds();

	/**
	 * Removes all currently playing music. The music won't be available until
	 * it is needed again.
	 */
	public void freeMusic();

	/**
	 * Lock sounds in pause
	 * @param locked
	 */
	public void lockSounds(boolean locked);

	/**
	 * Pauses all sounds
	 */
	public void pauseSounds();

	/**
	 * Resumes all sounds
	 */
	public void resumeSounds();

	/**
	 * Plays music with custom volume
	 * 
	 * @param name
	 *            Music name
	 * @param v
	 *            Playing volume
	 * 
	 */
	public void playMusic(String name, float v);

	/**
	 * Play music without looping
	 * 
	 * @param name
	 *            Music name
	 */
	public void playMusic(String name);

	/**
	 * Stop all music
	 */
	public void stopMusic();

	/**
	 * Loops music with custom volume
	 * 
	 * @param name
	 *            Music name
	 * @param v
	 *            Playing volume
	 * 
	 */
	public void loopMusic(String name, float v);

	/**
	 * Loop music
	 * 
	 * @param name
	 *            Music name
	 */
	public void loopMusic(String name);

	/**
	 * Stop music
	 * 
	 * @param name
	 */
	public void stopMusic(String name);

	/**
	 * Set music volume.
	 * 
	 * @param name
	 *            Music name
	 * @param v
	 *            Playing volume
	 */
	public void setMusicVolume(String name, float v);

	/**
	 * @return Music volume
	 */
	public float getMusicVolume(String name);

	/**
	 * Is music looping
	 * 
	 * @return Is music looping
	 * 
	 */
	public boolean musicLooping(String name);

	/**
	 * Adds music effect
	 * 
	 * @param name
	 *            Music name
	 * @param effect
	 *            Music effect
	 */
	public void addMusicEffect(String name, MusicEffect effect);

	/**
	 * @return Audio settings
	 */
	public Settings getSettings();

	/**
	 * Music effect
	 * 
	 *
	 */
	public static interface MusicEffect {
		/**
		 * Music effect update
		 * 
		 * @param name
		 *            Music name
		 * @param delta
		 *            Delta time
		 * @return If false, effect removing from the update loop
		 */
		public boolean update(String name, float delta, AudioApi audio);
	}

	/**
	 * Audio settings object
	 * 
	 *
	 */
	public static interface Settings {
		/**
		 * Set sound volume from 0 to 1
		 * 
		 * @param value
		 *            Volume value
		 */
		public void setSoundVolume(float value);

		/**
		 * Set music volume from 0 to 1
		 * 
		 * @param value
		 *            Volume value
		 */
		public void setMusicVolume(float value);

		/**
		 * @return Sound volume
		 */
		public float getSoundVolume();

		/**
		 * @return Music volume
		 */
		public float getMusicVolume();

		/**
		 * @return Music muted
		 */
		public boolean musicMuted();

		/**
		 * @return Sound muted
		 */
		public boolean soundMuted();

		/**
		 * @return Sound paused
		 */
		public boolean soundPaused();

		/**
		 * @param pause
		 *            Pause all sounds
		 */
		public void setSoundPause(boolean pause);
	}
}
