package com.lannozo.android.gobang;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the game's short sounds through SoundPool, each under the id it was loaded with.
 */
final class SoundPlayer {
	private Context context;
	private SoundPool soundPool;
	private final SparseIntArray sounds = new SparseIntArray();

	/**
	 * Must run before load or play, which both use the pool and context set here.
	 */
	public final void init(Context context) {
		this.context = context;
		// The music stream, which GoBangActivity's volume keys control.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public final void load(int id, int resId) {
		sounds.put(id, soundPool.load(context, resId, 1));
	}

	/**
	 * An id with nothing loaded plays nothing.
	 */
	public final void play(int id) {
		// SparseIntArray gives 0 for an id never loaded, which is what the check below skips.
		int soundId = sounds.get(id);
		if (soundId != 0) {
			// Full volume on both sides, lowest priority, no loop, normal rate.
			soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}
}
