package pl.weldevo.besttabla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a user does: Drum started as the app starts it, pads touched, keys pressed, dialogs answered. */
final class DrumDriver {

	static ActivityController<Drum> start() {
		// The app's statics outlive a test: each test starts with no sounds loaded and no track chosen.
		Statics.releaseSounds();
		Globals.bFileLoading = false;
		return Robolectric.buildActivity(Drum.class).setup();
	}

	static void touch(Activity activity, int viewId, int action) {
		View pad = activity.findViewById(viewId);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	static void key(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	static boolean played(int rawId) {
		return Statics.m_SoundPool != null && shadowOf(Statics.m_SoundPool).wasResourcePlayed(rawId);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void answer(int button) {
		dialog().getButton(button).performClick();
		idle(0);
	}

	static File track(Activity activity, String name) {
		return new File(activity.getFilesDir(), "tracks/" + name + ".snd");
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Records chimes, 400 ms later the right tabla's small pad, and ends the take with Back 300 ms later. */
	static void recordTake(Drum drum) {
		shadowOf(drum).clickMenuItem(R.id.menu_item2);
		touch(drum, R.id.item3, MotionEvent.ACTION_DOWN);
		idle(400);
		touch(drum, R.id.tabla2male, MotionEvent.ACTION_DOWN);
		idle(300);
		key(drum, KeyEvent.KEYCODE_BACK);
	}

	/** Records a take and saves it under the given name. */
	static void saveTake(Drum drum, String name) {
		recordTake(drum);
		((EditText) shadowOf(dialog()).getView()).setText(name);
		answer(AlertDialog.BUTTON_POSITIVE);
	}
}
