/*
 * Robolectric tests that use DrumDriver's helpers to drive Drum the way a user would, then check
 * the results: sounds recorded by the shadow SoundPool, pad images, toasts, dialogs, saved track
 * files and started intents. JUnit builds a new DrumTest for every test method, so the field
 * initializer runs start() each time. Each test therefore begins with a fresh Drum, no sound pool
 * and no track being loaded. Time moves only when a test calls idle(), which makes the timing
 * checks repeatable.
 */
package pl.weldevo.besttabla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.weldevo.besttabla.DrumDriver.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrumTest {

	private final ActivityController<Drum> controller = start();
	private final Drum drum = controller.get();

	/**
	 * The default Locale is global to the JVM and outlives a test. Setting it back to English
	 * after every test keeps the English titles compared here valid after the language test has
	 * run.
	 */
	@After
	public void englishAgain() {
		Locale.setDefault(Locale.ENGLISH);
	}

	/**
	 * Returns the Bitmap object itself, so assertSame can check that the pad shows exactly the
	 * entry held in Drum's onBitmaps or offBitmaps. The casts assume the pad's drawable is a
	 * BitmapDrawable.
	 */
	private Bitmap shown(int viewId) {
		return ((BitmapDrawable) ((ImageView) drum.findViewById(viewId)).getDrawable()).getBitmap();
	}

	/**
	 * Lets Drum inflate its menu into a RoboMenu, so the item titles can be read directly without
	 * going through the action bar.
	 */
	private static Menu menuOf(Drum drum) {
		Menu menu = new RoboMenu(drum);
		drum.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * PADS in StartTest puts item3 at index 5, which is SOUND_CHIMES and snd_chimes in Statics'
	 * sound list. Touching that pad should play the sound at once and show its on image, then show
	 * the off image again within 100 ms of looper time.
	 */
	@Test
	public void padPlaysItsSoundAndShowsItsOnImageThenOffAgain() {
		touch(drum, R.id.item3, MotionEvent.ACTION_DOWN);
		assertTrue(played(R.raw.snd_chimes));
		assertSame(drum.onBitmaps[Drum.SOUND_CHIMES], shown(R.id.item3));
		// The off image comes back from work posted on the main looper, so the clock must be moved
		// on before it can be seen.
		idle(100);
		assertSame(drum.offBitmaps[Drum.SOUND_CHIMES], shown(R.id.item3));

		// A second finger on another pad plays that pad too; lifting a finger plays nothing.
		touch(drum, R.id.tabla1male, MotionEvent.ACTION_POINTER_DOWN);
		// item1 is index 0 (snd_agogo_low). An ACTION_UP on it must play nothing; otherwise the
		// assertFalse below fails.
		touch(drum, R.id.item1, MotionEvent.ACTION_UP);
		assertTrue(played(R.raw.snd_tabla_small1));
		assertFalse(played(R.raw.snd_agogo_low));
	}

	/**
	 * Back shows the action bar and Menu hides it again. Two seconds of looper time pass before
	 * each check.
	 */
	@Test
	public void backOrMenuTogglesTheActionBarWithItsSevenItems() {
		key(drum, KeyEvent.KEYCODE_BACK);
		idle(2000);
		assertTrue(drum.getSupportActionBar().isShowing());
		key(drum, KeyEvent.KEYCODE_MENU);
		idle(2000);
		assertFalse(drum.getSupportActionBar().isShowing());

		Menu menu = menuOf(drum);
		String[] titles = { "Play", "Record", "Load", "About", "Language", "Other apps", "Exit" };
		// Comparing the size first means an extra or missing item fails the test, not just a wrong
		// title.
		assertEquals(titles.length, menu.size());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
	}

	/**
	 * While recording, the icon toggles every 250 ms: visible, then invisible after 250 ms, then
	 * visible again after another 250 ms. Back stops the take, hides the icon and opens the save
	 * dialog.
	 */
	@Test
	public void recordShowsBlinkingIconAndRedTimeThenBackOffersADatedName() {
		shadowOf(drum).clickMenuItem(R.id.menu_item2);
		assertEquals(drum.getString(R.string.msg_press_back_to_stop), ShadowToast.getTextOfLatestToast());
		Chronometer time = drum.findViewById(R.id.recorderTime);
		assertEquals(View.VISIBLE, time.getVisibility());
		assertEquals(Color.RED, time.getCurrentTextColor());
		View icon = drum.findViewById(R.id.recorderIcon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		idle(250);
		assertEquals(View.INVISIBLE, icon.getVisibility());
		idle(250);
		assertEquals(View.VISIBLE, icon.getVisibility());

		key(drum, KeyEvent.KEYCODE_BACK);
		assertEquals(View.INVISIBLE, icon.getVisibility());
		assertEquals(drum.getString(R.string.save_title), shadowOf(dialog()).getTitle());
		String name = ((EditText) shadowOf(dialog()).getView()).getText().toString();
		// The proposed name must be two digits, dash, two digits, dash, four digits, a space, then
		// two digits, a colon and two digits. Passing name as the message shows the actual text
		// when the match fails.
		assertTrue(name, name.matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
	}

	@Test
	public void saveWritesTheHitsWithTheirOffsetsAndTheEndMarker() throws Exception {
		// The name is saved as "Evening", but the file is looked for as "evening", so the test
		// expects the file name in lower case.
		saveTake(drum, "Evening");
		assertEquals(drum.getString(R.string.msg_successsave), ShadowToast.getTextOfLatestToast());
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(track(drum, "evening")))) {
			// The objects are read back in the order they were recorded: first hit, second hit,
			// then the end marker.
			RecordItem chimes = (RecordItem) in.readObject(), small = (RecordItem) in.readObject(), end = (RecordItem) in.readObject();
			assertEquals(Drum.SOUND_CHIMES, chimes.id);
			assertEquals(R.id.item3, chimes.imageID);
			assertEquals(Drum.SOUNDSMALL2, small.id);
			// The clock may run on a frame (some ms) while a touch or key is handled.
			assertTrue(small.time - chimes.time >= 400 && small.time - chimes.time < 450);
			// An id of -1 marks the end of the take. Its time is about 300 ms after the last hit,
			// because Back comes 300 ms later.
			assertEquals(-1, end.id);
			assertTrue(end.time - small.time >= 300 && end.time - small.time < 350);
		}
	}

	@Test
	public void saveCleansTheNameAndNumbersAClash() {
		// Trimming and lowercasing " Łódź Take:1 " gives "łódź take:1". Replacing every character
		// outside a–z and 0–9 with an underscore (ł, ó, ź, the space and the colon) then gives
		// "__d__take_1", the name checked below.
		saveTake(drum, " Łódź Take:1 ");
		// This name cleans to the same "__d__take_1", so the test expects a 1 to be appended:
		// "__d__take_11".
		saveTake(drum, "łódź take:1");
		assertTrue(track(drum, "__d__take_1").isFile());
		assertTrue(track(drum, "__d__take_11").isFile());
	}

	@Test
	public void playReplaysTheTakeInMemoryWithItsTimingUntilTheEndMarker() {
		recordTake(drum);
		// The negative answer closes the save dialog without writing a file. The test then expects
		// the take to stay in memory for Play.
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Dropping the pool makes played() see only sounds played after this point, so the hits
		// made while recording don't count. The next playSound loads a new pool.
		Statics.releaseSounds();

		long begin = SystemClock.elapsedRealtime();
		shadowOf(drum).clickMenuItem(R.id.menu_item1);
		Chronometer time = drum.findViewById(R.id.recorderTime);
		// White here, against red while recording, tells playback apart from recording.
		assertEquals(Color.WHITE, time.getCurrentTextColor());
		idle(10);
		assertTrue(played(R.raw.snd_chimes));
		assertFalse(played(R.raw.snd_tabla_small2));
		// Steps of 10 ms, at most 100 of them, cap the wait at one second. A take that never plays
		// its second hit then fails the assertion instead of looping forever.
		for (int step = 0; step < 100 && !played(R.raw.snd_tabla_small2); step++)
			idle(10);
		// The clock may also run on a frame (some ms) while the pads' images change.
		long gap = SystemClock.elapsedRealtime() - begin;
		// The second hit was recorded about 400 ms after the first. The gap is measured from the
		// moment Play is clicked, so the bound of 520 allows for the first 10 ms step plus frames
		// spent changing pad images.
		assertTrue(String.valueOf(gap), gap >= 400 && gap < 520);

		// After the end marker Play starts the take again from its first hit.
		idle(400);
		Statics.releaseSounds();
		shadowOf(drum).clickMenuItem(R.id.menu_item1);
		idle(10);
		assertTrue(played(R.raw.snd_chimes));
	}

	@Test
	public void playOrBackDuringPlaybackStopsIt() {
		recordTake(drum);
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Runs the same scenario twice, once stopping with Play and once with Back. The pool is
		// dropped at the start of each pass so sounds from the first pass don't count in the
		// second.
		for (boolean back : new boolean[] { false, true }) {
			Statics.releaseSounds();
			shadowOf(drum).clickMenuItem(R.id.menu_item1);
			idle(10);
			if (back)
				key(drum, KeyEvent.KEYCODE_BACK);
			else
				shadowOf(drum).clickMenuItem(R.id.menu_item1);
			// One second is well past the 400 ms at which the second hit would sound, so its
			// absence shows that playback stopped.
			idle(1000);
			assertTrue(played(R.raw.snd_chimes));
			assertFalse(played(R.raw.snd_tabla_small2));
		}
	}

	/**
	 * start() clears Globals.bFileLoading and nothing has been recorded yet, so Play has no take
	 * to replay and should open the track list instead.
	 */
	@Test
	public void playWithNoTakeOpensTheTrackList() {
		shadowOf(drum).clickMenuItem(R.id.menu_item1);
		assertEquals(LoadScreen.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheAppsInfo() {
		shadowOf(drum).clickMenuItem(R.id.menu_item4);
		assertEquals(drum.getString(R.string.about_title), shadowOf(dialog()).getTitle());
		assertEquals(drum.getString(R.string.about_info), shadowOf(dialog()).getMessage());
	}

	/**
	 * Chooses a language in the popup and confirms it. The test expects the current Drum to finish
	 * and a new Drum to be started. It builds that Drum from the started intent and opens its
	 * About dialog, so the caller can read the title in the new language.
	 */
	private Drum chooseLanguage(Drum current, int option) {
		shadowOf(current).clickMenuItem(R.id.menu_item5);
		View choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		choices.findViewById(option).performClick();
		choices.findViewById(R.id.lang_button).performClick();
		assertTrue(current.isFinishing());
		Drum restarted = Robolectric.buildActivity(Drum.class, nextStarted()).setup().get();
		shadowOf(restarted).clickMenuItem(R.id.menu_item4);
		return restarted;
	}

	@Test
	public void languageSwitchesMenuAndDialogsAndRestartsDrum() {
		// Switches to Polish and then back to English, so both directions of the restart are
		// checked.
		Drum polish = chooseLanguage(drum, R.id.lang_option2);
		assertEquals("O programie", shadowOf(dialog()).getTitle());
		assertEquals("Odtwórz", menuOf(polish).getItem(0).getTitle().toString());

		Drum english = chooseLanguage(polish, R.id.lang_option1);
		assertEquals("About", shadowOf(dialog()).getTitle());
		assertEquals("Play", menuOf(english).getItem(0).getTitle().toString());
	}

	private void assertMarketLink(String appPackage) {
		Intent link = nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("market://details?id=" + appPackage, link.getDataString());
	}

	@Test
	public void otherAppsTilesOpenTheirMarketLinksOrToast() {
		shadowOf(drum).clickMenuItem(R.id.menu_item6);
		OtherApps apps = Robolectric.buildActivity(OtherApps.class, nextStarted()).setup().get();
		int[] tiles = { R.id.piano1, R.id.piano2, R.id.piano3, R.id.piano4, R.id.piano5, R.id.piano6 };
		String[] packages = { "pl.weldevo.bestjamaicanpercussion", "pl.weldevo.bestjazzpercussion",
			"pl.weldevo.bestrockpercussion", "pl.weldevo.pl.weldevo.best3ddrumset", "pl.weldevo.bestelectrodrums",
			"com.weldevo.bestpercussion" };
		// Tile i should open packages[i], which checks both the link and the order of the tiles.
		for (int i = 0; i < tiles.length; i++) {
			apps.findViewById(tiles[i]).performClick();
			assertMarketLink(packages[i]);
		}
		// Once checkActivities is on, Robolectric throws ActivityNotFoundException for an intent
		// that no activity resolves. The app is then expected to show its browser-not-found toast
		// instead of crashing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		apps.findViewById(R.id.piano1).performClick();
		assertEquals(apps.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitRatesOrClosesAndReleasesTheSounds() {
		shadowOf(drum).clickMenuItem(R.id.menu_item7);
		// The neutral button of the exit dialog is the rate choice. It opens the market page for
		// the app's rate_package.
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertMarketLink(drum.getString(R.string.rate_package));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(drum).clickMenuItem(R.id.menu_item7);
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(drum.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());

		// Touching a pad creates the sound pool. The null check at the end then proves that
		// teardown released it, not that it was never loaded.
		touch(drum, R.id.item1, MotionEvent.ACTION_DOWN);
		shadowOf(drum).clickMenuItem(R.id.menu_item7);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(drum.isFinishing());
		shadowOf(drum).clickMenuItem(R.id.menu_item7);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(drum.isFinishing());
		// Runs Drum's remaining lifecycle steps. The test expects the sounds to be released by the
		// time destroy has run.
		controller.pause().stop().destroy();
		assertNull(Statics.m_SoundPool);
	}
}
