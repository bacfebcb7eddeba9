/*
 * Robolectric tests for the LoadScreen track list, opened from Drum's Load menu item. Tracks are
 * created first with DrumDriver.saveTake, so the list has rows to show. Rows have no ids, so each
 * part is found by its child index in the layout inside the ScrollView. Loading, renaming,
 * deleting and cancelling are each checked against the track files and against the state the
 * activities are in afterwards.
 */
package pl.weldevo.besttabla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.weldevo.besttabla.DrumDriver.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoadScreenTest {

	// A row is six views after the background, title bar and title: play bar, buttons bar, name, play, edit, delete.
	private static final int PLAY_BAR = 0, NAME = 2, EDIT = 4, DELETE = 5;

	/**
	 * A new Drum for every test, with the sound pool released and the file-loading flag cleared.
	 */
	private final ActivityController<Drum> controller = start();
	private final Drum drum = controller.get();
	/**
	 * Set by listFrom, and reset each time the list is restarted after an edit or delete.
	 */
	private LoadScreen list;

	/** Starts the track list as the started intent asks and returns its layout of rows. */
	private ViewGroup listFrom(Intent started) {
		assertEquals(LoadScreen.class.getName(), started.getComponent().getClassName());
		list = Robolectric.buildActivity(LoadScreen.class, started).setup().get();
		// The first child of the content frame is the ScrollView, and its only child holds the
		// title views and the rows.
		ScrollView scroll = (ScrollView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		return (ViewGroup) scroll.getChildAt(0);
	}

	private ViewGroup openList() {
		shadowOf(drum).clickMenuItem(R.id.menu_item3);
		return listFrom(nextStarted());
	}

	private static void click(ViewGroup rows, int row, int part) {
		// Child index is 3 + 6 × row + part. For example, the first row's edit button is 3 + 0 + 4
		// = 7, and the second row's delete button is 3 + 6 + 5 = 14. idle(0) runs the work that
		// the click posted, such as showing a dialog.
		rows.getChildAt(3 + 6 * row + part).performClick();
		idle(0);
	}

	/** Loads the first track through its play bar and lets Drum, back in front, play it from no sounds played. */
	private void loadFirstTrack() {
		ViewGroup rows = openList();
		// Releases the pool so that played() reports only the sounds of the loaded track.
		Statics.releaseSounds();
		click(rows, 0, PLAY_BAR);
		assertTrue(list.isFinishing());
		// Pausing and resuming Drum stands for the user's return to it after the list finishes,
		// which is the point at which Drum is expected to load and play the track. One second
		// covers the take's roughly 400 ms.
		controller.pause().resume();
		idle(1000);
	}

	@Test
	public void listShowsATitleAndARowPerTrackAndGrowsPastFourRows() {
		for (String name : new String[] { "one", "two", "three", "four", "five", "six" })
			saveTake(drum, name);
		ViewGroup rows = openList();
		// Six tracks give 3 + 6 × 6 = 39 children: background, title bar, title, then six views
		// for each row.
		assertEquals(3 + 6 * 6, rows.getChildCount());
		assertEquals(list.getString(R.string.load_title), ((TextView) rows.getChildAt(2)).getText().toString());
		// The background stretches with the rows. With six rows it is taller than the screen, so
		// the ScrollView can scroll down.
		int height = ((BitmapDrawable) ((ImageView) rows.getChildAt(0)).getDrawable()).getBitmap().getHeight();
		assertTrue(height > Statics.nDeviceHeight);
		assertTrue(((View) rows.getParent()).canScrollVertically(1));
	}

	@Test
	public void playBarReturnsToDrumWhichLoadsAndPlaysTheTrack() {
		saveTake(drum, "groove");
		loadFirstTrack();
		assertTrue(played(R.raw.snd_chimes));
		assertTrue(played(R.raw.snd_tabla_small2));
	}

	@Test
	public void loadingATrackReplacesTheTakeInMemory() {
		saveTake(drum, "groove");
		shadowOf(drum).clickMenuItem(R.id.menu_item2);
		// This new take (item1, snd_agogo_low) is dropped at the save dialog. If the loaded track
		// did not replace it, agogo_low would be heard.
		touch(drum, R.id.item1, MotionEvent.ACTION_DOWN);
		key(drum, KeyEvent.KEYCODE_BACK);
		answer(AlertDialog.BUTTON_NEGATIVE);
		loadFirstTrack();
		assertTrue(played(R.raw.snd_chimes));
		assertFalse(played(R.raw.snd_agogo_low));
	}

	@Test
	public void editRenamesTheTrackAndTheListReloads() {
		saveTake(drum, "groove");
		click(openList(), 0, EDIT);
		EditText name = (EditText) shadowOf(dialog()).getView();
		assertEquals("groove", name.getText().toString());
		name.setText("renamed");
		answer(AlertDialog.BUTTON_POSITIVE);

		assertFalse(track(drum, "groove").exists());
		assertTrue(track(drum, "renamed").isFile());
		assertTrue(list.isFinishing());
		ViewGroup rows = listFrom(nextStarted());
		// After the restart, the first row's name is child 3 + 2 = 5.
		assertEquals("renamed", ((TextView) rows.getChildAt(3 + NAME)).getText().toString());
	}

	@Test
	public void deleteRemovesTheTrackAndTheListReloads() {
		saveTake(drum, "groove");
		click(openList(), 0, DELETE);
		answer(AlertDialog.BUTTON_POSITIVE);

		assertFalse(track(drum, "groove").exists());
		// Only the background, title bar and title remain once the only track is deleted.
		assertEquals(3, listFrom(nextStarted()).getChildCount());
	}

	@Test
	public void cancelInEitherDialogChangesNothing() {
		saveTake(drum, "groove");
		ViewGroup rows = openList();
		// Opens the edit dialog and cancels it, then opens the delete dialog and cancels it.
		for (int part : new int[] { EDIT, DELETE }) {
			click(rows, 0, part);
			answer(AlertDialog.BUTTON_NEGATIVE);
		}
		assertTrue(track(drum, "groove").isFile());
		assertFalse(list.isFinishing());
	}
}
