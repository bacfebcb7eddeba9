package pl.weldevo.besttabla;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.Display;

import java.io.File;
import java.util.Vector;

/**
 * Static helpers shared by the activities:
 * screen measures, track files and sounds
 */
public class Statics {

	/** Device screen width in pixels */
	public static int nDeviceWidth;

	/** Device screen height in pixels */
	public static int nDeviceHeight;

	/** Raw sounds in the order of the Drum.SOUND_ constants */
	private static final int[] SOUNDS = { R.raw.snd_agogo_low, R.raw.snd_vibraslap, R.raw.snd_timbales,
		R.raw.snd_tambourine, R.raw.snd_agogo_high, R.raw.snd_chimes, R.raw.snd_tabla_big1, R.raw.snd_tabla_middle1,
		R.raw.snd_tabla_small1, R.raw.snd_tabla_big2, R.raw.snd_tabla_middle2, R.raw.snd_tabla_small2 };

	/** Pool with all sounds, loaded with the first sound played */
	static SoundPool m_SoundPool;

	/** Pool ids of the sounds, indexed like SOUNDS */
	private static int[] m_nSoundIDs;

	/**
	 * Keeps the size of the display in pixels
	 *
	 * @param display Display of the activity
	 */
	public static void GetScreenMeasure(Display display) {
		Point size = new Point();
		display.getSize(size);
		nDeviceWidth = size.x;
		nDeviceHeight = size.y;
	}

	/**
	 * @param part Share of the screen width
	 * @return That share of the width in pixels
	 */
	public static int GetDeviceX(double part) {
		return (int) (part * nDeviceWidth);
	}

	/**
	 * @param part Share of the screen height
	 * @return That share of the height in pixels
	 */
	public static int GetDeviceY(double part) {
		return (int) (part * nDeviceHeight);
	}

	/**
	 * Adds every file in the folder and its subfolders
	 *
	 * @param files Vector the files are added to
	 * @param dir Folder to search
	 */
	public static void getListFiles(Vector<File> files, File dir) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory())
				getListFiles(files, file);
			else
				files.add(file);
		}
	}

	/**
	 * Plays one of the sounds, loading them all the first time
	 *
	 * @param context Context with the raw resources
	 * @param sound One of the Drum.SOUND_ constants
	 */
	public static void playSound(Context context, int sound) {
		if (m_SoundPool == null) {
			m_SoundPool = new SoundPool(SOUNDS.length, AudioManager.STREAM_MUSIC, 0);
			m_nSoundIDs = new int[SOUNDS.length];
			for (int i = 0; i < SOUNDS.length; i++)
				m_nSoundIDs[i] = m_SoundPool.load(context, SOUNDS[i], 1);
		}
		m_SoundPool.play(m_nSoundIDs[sound], 1.0f, 1.0f, 1, 0, 1.0f);
	}

	/**
	 * Releases the sounds; the next sound played loads them again
	 */
	public static void releaseSounds() {
		if (m_SoundPool != null) {
			m_SoundPool.release();
			m_SoundPool = null;
		}
	}
}
