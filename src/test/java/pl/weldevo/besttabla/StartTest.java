/*
 * Starts the app as Android would, through the package's launch intent, and checks that the first
 * screen is Drum in its initial state. Every pad shows its off image, the on images are loaded,
 * the background is set, the recorder icon is hidden and the action bar is hidden. The screen is a
 * 732×412 dp landscape device. Native graphics mode makes drawing produce real pixels, which the
 * test then writes to target/start.png.
 */
package pl.weldevo.besttabla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The start: Android starts the launcher activity; its screen is written to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w732dp-h412dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/**
	 * Index i is Drum's sound constant i and, in Statics, the raw sound at index i. For example,
	 * index 5 is item3 and snd_chimes.
	 */
	static final int[] PADS = { R.id.item1, R.id.item6, R.id.item4, R.id.item5, R.id.item2, R.id.item3,
		R.id.tabla1duze, R.id.tabla1srednie, R.id.tabla1male, R.id.tabla2duze, R.id.tabla2srednie, R.id.tabla2male };

	@Test
	@SuppressWarnings("unchecked")
	public void launcherShowsTheDrumWithItsTwelvePads() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is found through the manifest's launch intent, so the test fails if the
		// launcher is not Drum.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Drum drum = (Drum) Robolectric.buildActivity(launcher, launch).setup().get();
		// Two seconds of looper time let the work posted during startup run before the pads are
		// checked.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		for (int sound = 0; sound < PADS.length; sound++) {
			ImageView pad = drum.findViewById(PADS[sound]);
			assertSame(drum.offBitmaps[sound], ((BitmapDrawable) pad.getDrawable()).getBitmap());
			assertNotNull(drum.onBitmaps[sound]);
		}
		assertNotNull(((ImageView) drum.findViewById(R.id.background)).getDrawable());
		assertEquals(View.INVISIBLE, drum.findViewById(R.id.recorderIcon).getVisibility());
		assertFalse(drum.getSupportActionBar().isShowing());

		View screen = drum.getWindow().getDecorView();
		// The bitmap matches the size of the decor view, so the whole window, including the action
		// bar area, is drawn.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// A relative path, so the folder is created under the directory the tests run from.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality value of 100 has no effect on the file.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
