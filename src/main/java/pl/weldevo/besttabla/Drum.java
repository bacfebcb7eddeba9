/*
 * Runs a tabla drum-kit screen in which twelve tappable images each play a sound and briefly swap
 * to a highlighted picture with a slight scale-up. Taps can be recorded as timed entries in
 * m_vectRecords, played back through a chain of delayed Handler posts, saved as serialized
 * RecordItem objects under the app's files directory, and reloaded from the file named in
 * Globals.fTrack. A three-value state (idle, record, play) is shared by the menu actions, the key
 * handlers, the runnables and the lifecycle callbacks. Every transition to another mode first goes
 * through StopPlay or StopRecord, which return the state to idle. The chronometer and blinking
 * icon show recording or playback progress.
 */
package pl.weldevo.besttabla;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import pl.weldevo.netigenapi.BaseBannerActivity;

/**
 * Activity built on the banner base class, which takes its layout id and banner container from the
 * two overrides below and its ad ids from the last overrides.
 */
public class Drum extends BaseBannerActivity {

	// Possible states
	public static final int STATE_IDLE = 0;
	public static final int STATE_RECORD = 1;
	public static final int STATE_PLAY = 2;

	// Record items
	private int m_nCurrentState;
	/**
	 * Blink phase of the recording icon, flipped by startRecording every 250 ms; true means the
	 * icon is hidden at the moment.
	 */
	private boolean bRecordTick;
	/**
	 * SystemClock.elapsedRealtime value at the start of recording; each recorded entry stores its
	 * offset from this, so the offsets in one recording start near zero and never decrease.
	 */
	private long m_lRecStartTime;
	private ImageView m_recorderIcon;
	private Chronometer m_recorderTime;

	/**
	 * Sound indexes, used as the slot in onBitmaps/offBitmaps, as the number passed to
	 * Statics.playSound and as the value stored in recordings, so renumbering them changes what
	 * existing track files play.
	 */
	public static final int SOUND_AGOGO_LOW = 0;
	public static final int SOUND_VIBRASLAP = 1;
	public static final int SOUND_TIMBALES = 2;
	public static final int SOUND_TAMBOURINO = 3;
	public static final int SOUND_AGOGO_HIGH = 4;
	public static final int SOUND_CHIMES = 5;
	public static final int SOUNDBIG1 = 6;
	public static final int SOUNDMIDDLE1 = 7;
	public static final int SOUNDSMALL1 = 8;
	public static final int SOUNDBIG2 = 9;
	public static final int SOUNDMIDDLE2 = 10;
	public static final int SOUNDSMALL2 = 11;
	/**
	 * Upper bound checked by startPlaying: stored sound values outside 0..11, such as the -1 end
	 * marker, are timed but never played.
	 */
	public static final int SOUNDS_COUNT = 12;

	public static final int[] DRAWABLES = { R.drawable.agogo_high_on,
		R.drawable.vibraslap_on, R.drawable.timbales_on, R.drawable.tambourine_on, R.drawable.agogo_high_on, R.drawable.chimes_on, R.drawable.tabla_element_big_3_on,
		R.drawable.tabla_element_big_2_on, R.drawable.tabla_element_big_1_on, R.drawable.tabla_element_3_on, R.drawable.tabla_element_2_on, R.drawable.tabla_element_1_on  };

	// Tracks
	private Vector<RecordItem> m_vectRecords;
	/**
	 * Name typed in the save dialog; SaveFile sanitizes it into the file name, and it is reset to
	 * empty after saving and at the start of each recording.
	 */
	private String m_sTrackName;
	/**
	 * Offset of the entry playback fired last; the delay to the next entry is that entry's offset
	 * minus this value.
	 */
	private long m_lCurrentPlayTime;
	/**
	 * Index of the next entry playback will fire; StopPlay resets it to 0, so in the idle state a
	 * nonzero value means a playback was cut off without StopPlay.
	 */
	private int m_nCurrentPlayPos;

	/**
	 * Set only by the exit dialog; onDestroy releases the shared sounds only when it is true, so
	 * recreating the activity, as the language switch does, keeps them loaded.
	 */
	private boolean m_bNeedExit;

	/**
	 * Screen width divided by MODEL_WIDTH; every image size and margin in initTabla is a
	 * design-pixel value multiplied by this.
	 */
	private float widthRatio;
	public static final float MODEL_WIDTH = 1200.0f;
	private ViewGroup m_Layout;

	// Bitmap variables
	public Bitmap[] onBitmaps = null;
	/**
	 * Highlighted and resting image per sound index; playSound switches between them and onDestroy
	 * recycles both arrays.
	 */
	public Bitmap[] offBitmaps = null;

	/**
	 * Layout the base class inflates, which must contain the drumsLayout, tablaLayout, adsLayout
	 * and image ids looked up below.
	 */
	@Override
	public int getContentViewID() {
		return R.layout.tabla_layout;
	}

	@Override
	public RelativeLayout getBannerRelativeLayout() {
		return (RelativeLayout) findViewById(R.id.adsLayout);
	}

	/**
	 * SetDefaultValues runs first so the state and record vector exist before any callback reads
	 * them, and m_Layout must be found before initTabla, which looks views up through it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetDefaultValues();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		m_Layout = (ViewGroup)findViewById(R.id.drumsLayout);
		menuStuff(false);
		initTabla();
	}

	@Override
	protected void onResume() {
		// A pending load is consumed here: the flag is cleared before loading so a later resume
		// does not reload, then the track in Globals.fTrack is read and playback starts at once.
		if (Globals.bFileLoading) {
			Globals.bFileLoading = false;
			LoadTrack();
			MenuPlay();
		}
		super.onResume();
	}

	/**
	 * Sizes and places the banner, recorder widgets, background and the fourteen instrument
	 * images, decodes each pressed/resting bitmap pair at the target size, and wires twelve of the
	 * images to playSound with their sound index and view id.
	 */
	private void initTabla() {
		// Getting screen info.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The banner gets a fixed smart-banner height and the drawing area's height is the screen
		// height minus that height and 3 more pixels.
		int bannerSize = AdSize.SMART_BANNER.getHeightInPixels(this);


		RelativeLayout bannerLayout = (RelativeLayout) this.m_Layout.findViewById(R.id.adsLayout);
		LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerSize);
		bannerLayout.setGravity(Gravity.BOTTOM);
		bannerLayout.setLayoutParams(bannerParams);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels - bannerSize - 3;

		m_recorderIcon = (ImageView) m_Layout.findViewById(R.id.recorderIcon);
		m_recorderTime = (Chronometer) m_Layout.findViewById(R.id.recorderTime);
		m_recorderIcon.setVisibility(View.INVISIBLE);
		m_recorderTime.setVisibility(View.INVISIBLE);
		// The recorder icon is square, 7% of the drawing height; e.g. a height of 1800 px gives a
		// 126 px icon, placed 1% of the width from the top-left corner.
		RelativeLayout.LayoutParams recorderIconParams = new RelativeLayout.LayoutParams((int) (height * 0.07f),
			(int) (height * 0.07f));
		recorderIconParams.leftMargin = (int) (0.01f * width);
		recorderIconParams.topMargin = (int) (0.01f * width);
		m_recorderIcon.setLayoutParams(recorderIconParams);
		RelativeLayout.LayoutParams recorderTimeParams = ((RelativeLayout.LayoutParams) m_recorderTime.getLayoutParams());
		recorderTimeParams.leftMargin = (int) (0.1f * width);
		recorderTimeParams.topMargin = (int) (0.01f * width);
		// Text size grows with screen width: 3.3% of it, e.g. about 35.6 on a 1080 px screen.
		m_recorderTime.setTextSize(0.033f * width);

		// Example: a 1080 px wide screen gives 1080 / 1200 = 0.9, so the low agogo below becomes
		// (int)115.2 = 115 px wide and (int)297.0 = 297 px tall.
		widthRatio = width / MODEL_WIDTH;

		onBitmaps = new Bitmap[DRAWABLES.length];
		offBitmaps = new Bitmap[DRAWABLES.length];

		// Setting proper background.
		ImageView iv1 = (ImageView) findViewById(R.id.background);
		// The background is decoded at the drawing-area size instead of its full resolution to
		// limit memory.
		iv1.setImageBitmap(DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.background, width, height));

		// Agogo low.
		ImageView imgview = null;
		Bitmap bmp = null;
		imgview = (ImageView) findViewById(R.id.item1);
		float imgW = 128.0f * widthRatio;
		float imgH = 330.0f * widthRatio;
		// The pressed image is decoded first and the resting one last, so bmp holds the resting
		// image when it is put on the view.
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.agogo_low_on, (int) imgW, (int) imgH);
		onBitmaps[SOUND_AGOGO_LOW] = bmp;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.agogo_low, (int) imgW, (int) imgH);
		offBitmaps[SOUND_AGOGO_LOW] = bmp;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) imgW, (int) imgH);
		imgview.setLayoutParams(params);
		imgview.setImageBitmap(bmp);
		// Only the first touch of a finger on this image plays the sound, and a second finger
		// landing on the same image plays it again; returning true keeps the rest of the gesture
		// here so moves and lifts do nothing.
		imgview.setOnTouchListener((View v, MotionEvent event) -> {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        playSound(SOUND_AGOGO_LOW, R.id.item1);
      return true;
		});

		// Agogo high.
		imgview = (ImageView) findViewById(R.id.item2);
		imgW = 151.0f * widthRatio;
		imgH = 191.0f * widthRatio;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.agogo_high_on, (int) imgW, (int) imgH);
		onBitmaps[SOUND_AGOGO_HIGH] = bmp;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.agogo_high, (int) imgW, (int) imgH);
		offBitmaps[SOUND_AGOGO_HIGH] = bmp;
		params = new RelativeLayout.LayoutParams((int) imgW, (int) imgH);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imgview.setLayoutParams(params);
		imgview.setImageBitmap(bmp);
		imgview.setOnTouchListener((View v, MotionEvent event) -> {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        playSound(SOUND_AGOGO_HIGH, R.id.item2);
      return true;
		});

		// Chimes.
		imgview = (ImageView) findViewById(R.id.item3);
		imgW = 225.0f * widthRatio;
		imgH = 173.0f * widthRatio;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.chimes_on, (int) imgW, (int) imgH);
		onBitmaps[SOUND_CHIMES] = bmp;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.chimes, (int) imgW, (int) imgH);
		offBitmaps[SOUND_CHIMES] = bmp;
		params = new RelativeLayout.LayoutParams((int) imgW, (int) imgH);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgview.setLayoutParams(params);
		imgview.setImageBitmap(bmp);
		imgview.setOnTouchListener((View v, MotionEvent event) -> {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        playSound(SOUND_CHIMES, R.id.item3);
      return true;
		});

		// Timbales.
		imgview = (ImageView) findViewById(R.id.item4);
		imgW = 300.0f * widthRatio;
		imgH = 200.0f * widthRatio;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.timbales_on, (int) imgW, (int) imgH);
		onBitmaps[SOUND_TIMBALES] = bmp;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.timbales, (int) imgW, (int) imgH);
		offBitmaps[SOUND_TIMBALES] = bmp;
		params = new RelativeLayout.LayoutParams((int) imgW, (int) imgH);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgview.setLayoutParams(params);
		imgview.setImageBitmap(bmp);
		imgview.setOnTouchListener((View v, MotionEvent event) -> {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        playSound(SOUND_TIMBALES, R.id.item4);
      return true;
		});

		// Tambourine.
		imgview = (ImageView) findViewById(R.id.item5);
		imgW = 322.0f * widthRatio;
		imgH = 177.0f * widthRatio;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tambourine_on, (int) imgW, (int) imgH);
		onBitmaps[SOUND_TAMBOURINO] = bmp;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tambourine, (int) imgW, (int) imgH);
		offBitmaps[SOUND_TAMBOURINO] = bmp;
		params = new RelativeLayout.LayoutParams((int) imgW, (int) imgH);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imgview.setLayoutParams(params);
		imgview.setImageBitmap(bmp);
		imgview.setOnTouchListener((View v, MotionEvent event) -> {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        playSound(SOUND_TAMBOURINO, R.id.item5);
      return true;
		});

		// Vibraslap.
		imgview = (ImageView) findViewById(R.id.item6);
		imgW = 268.0f * widthRatio;
		imgH = 259.0f * widthRatio;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.vibraslap_on, (int) imgW, (int) imgH);
		onBitmaps[SOUND_VIBRASLAP] = bmp;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.vibraslap, (int) imgW, (int) imgH);
		offBitmaps[SOUND_VIBRASLAP] = bmp;
		params = new RelativeLayout.LayoutParams((int) imgW, (int) imgH);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgview.setLayoutParams(params);
		imgview.setImageBitmap(bmp);
		imgview.setOnTouchListener((View v, MotionEvent event) -> {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        playSound(SOUND_VIBRASLAP, R.id.item6);
      return true;
		});


		// Tabla big
		imgview = (ImageView) findViewById(R.id.tabla1);

		// The tabla body is decorative: it gets no touch listener and no slot in the bitmap
		// arrays, and only its size and margin are set here.
		imgW = 445.0f * widthRatio;
		imgH = 502.0f * widthRatio;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tabla_big, (int) imgW, (int) imgH);
		params = new RelativeLayout.LayoutParams((int) imgW, (int) imgH);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = (int) (150 * widthRatio);
		imgview.setLayoutParams(params);
		imgview.setImageBitmap(bmp);


		// Tabla big1
		imgview = (ImageView) findViewById(R.id.tabla1duze);
		imgW = 358.0f * widthRatio;
		imgH = 281.0f * widthRatio;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tabla_element_big_3_on, (int) imgW, (int) imgH);
		onBitmaps[SOUNDBIG1] = bmp;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tabla_element_big_3_off, (int) imgW, (int) imgH);
		offBitmaps[SOUNDBIG1] = bmp;
		// The tabla element images reuse the layout parameters from the layout file, keeping its
		// positioning rules and changing only size and margins, while the instruments above get
		// new parameters.
		params = (RelativeLayout.LayoutParams) imgview.getLayoutParams();
		params.width = (int) imgW;
		params.height = (int) imgH;
		params.topMargin = (int) (14 * widthRatio);
		params.leftMargin = (int) (40 * widthRatio);
		imgview.setLayoutParams(params);
		imgview.setImageBitmap(bmp);
		imgview.setOnTouchListener((View v, MotionEvent event) -> {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        playSound(SOUNDBIG1, R.id.tabla1duze);
      return true;
		});

		// Tabla middle 1
		imgview = (ImageView) findViewById(R.id.tabla1srednie);
		imgW = 271.0f * widthRatio;
		imgH = 226.0f * widthRatio;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tabla_element_big_2_on, (int) imgW, (int) imgH);
		onBitmaps[SOUNDMIDDLE1] = bmp;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tabla_element_big_2_off, (int) imgW, (int) imgH);
		offBitmaps[SOUNDMIDDLE1] = bmp;
		params = (RelativeLayout.LayoutParams) imgview.getLayoutParams();
		params.width = (int) imgW;
		params.height = (int) imgH;
		params.topMargin = (int) (20 * widthRatio);
		params.leftMargin = (int) (75 * widthRatio);
		imgview.setLayoutParams(params);
		imgview.setImageBitmap(bmp);

		imgview.setOnTouchListener((View v, MotionEvent event) -> {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        playSound(SOUNDMIDDLE1, R.id.tabla1srednie);
      return true;
		});


		// Tabla small 1
		imgview = (ImageView) findViewById(R.id.tabla1male);

		imgW = 176.0f * widthRatio;
		imgH = 139.0f * widthRatio;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tabla_element_big_1_on, (int) imgW, (int) imgH);
		onBitmaps[SOUNDSMALL1] = bmp;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tabla_element_big_1_off, (int) imgW, (int) imgH);
		offBitmaps[SOUNDSMALL1] = bmp;

		params = (RelativeLayout.LayoutParams) imgview.getLayoutParams();
		params.width = (int) imgW;
		params.height = (int) imgH;
		params.topMargin = (int) (58 * widthRatio);
		params.leftMargin = (int) (131 * widthRatio);
		imgview.setLayoutParams(params);
		imgview.setImageBitmap(bmp);

		imgview.setOnTouchListener((View v, MotionEvent event) -> {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        playSound(SOUNDSMALL1, R.id.tabla1male);
      return true;
		});

		// Tabla 2
		imgview = (ImageView) findViewById(R.id.tabla2);

		// Mirrors the first tabla but is anchored to the right edge with a right margin instead of
		// a left one.
		imgW = 396.0f * widthRatio;
		imgH = 454.0f * widthRatio;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tabla_small, (int) imgW, (int) imgH);
		params = new RelativeLayout.LayoutParams((int) imgW, (int) imgH);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = (int) (180 * widthRatio);

		imgview.setLayoutParams(params);
		imgview.setImageBitmap(bmp);

		// Tabla big 2
		imgview = (ImageView) findViewById(R.id.tabla2duze);
		imgW = 302.0f * widthRatio;
		imgH = 243.0f * widthRatio;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tabla_element_3_on, (int) imgW, (int) imgH);
		onBitmaps[SOUNDBIG2] = bmp;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tabla_element_3_off, (int) imgW, (int) imgH);
		offBitmaps[SOUNDBIG2] = bmp;
		params = (RelativeLayout.LayoutParams) imgview.getLayoutParams();
		params.width = (int) imgW;
		params.height = (int) imgH;
		params.topMargin = (int) (11 * widthRatio);
		params.leftMargin = (int) (54 * widthRatio);
		imgview.setLayoutParams(params);
		imgview.setImageBitmap(bmp);

		imgview.setOnTouchListener((View v, MotionEvent event) -> {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        playSound(SOUNDBIG2, R.id.tabla2duze);
      return true;
		});

		// Tabla middle 2
		imgview = (ImageView) findViewById(R.id.tabla2srednie);
		imgW = 239.0f * widthRatio;
		imgH = 191.0f * widthRatio;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tabla_element_2_on, (int) imgW, (int) imgH);
		onBitmaps[SOUNDMIDDLE2] = bmp;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tabla_element_2_off, (int) imgW, (int) imgH);
		offBitmaps[SOUNDMIDDLE2] = bmp;
		params = (RelativeLayout.LayoutParams) imgview.getLayoutParams();
		params.width = (int) imgW;
		params.height = (int) imgH;
		params.topMargin = (int) (29 * widthRatio);
		params.leftMargin = (int) (100 * widthRatio);
		imgview.setLayoutParams(params);
		imgview.setImageBitmap(bmp);

		imgview.setOnTouchListener((View v, MotionEvent event) -> {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        playSound(SOUNDMIDDLE2, R.id.tabla2srednie);
      return true;
		});

		// Tabla small 2
		imgview = (ImageView) findViewById(R.id.tabla2male);

		imgW = 173.0f * widthRatio;
		imgH = 136.0f * widthRatio;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tabla_element_1_on, (int) imgW, (int) imgH);
		onBitmaps[SOUNDSMALL2] = bmp;
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.tabla_element_1_off, (int) imgW, (int) imgH);
		offBitmaps[SOUNDSMALL2] = bmp;

		params = (RelativeLayout.LayoutParams) imgview.getLayoutParams();
		params.width = (int) imgW;
		params.height = (int) imgH;
		params.topMargin = (int) (50 * widthRatio);
		params.leftMargin = (int) (136 * widthRatio);
		imgview.setLayoutParams(params);
		imgview.setImageBitmap(bmp);

		imgview.setOnTouchListener((View v, MotionEvent event) -> {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        playSound(SOUNDSMALL2, R.id.tabla2male);
      return true;
		});
	}

	/**
	 * Gives visual feedback, records the hit when recording, and plays the sound; startPlaying
	 * calls it too, so playback shows the same highlight and can itself be recorded only while in
	 * the record state.
	 */
	private void playSound(final int sound, int id) {
		final ImageView iv = (ImageView) findViewById(id);

		// A missing view skips only the highlight; recording and the sound still happen.
		if (iv != null) {
			if (onBitmaps != null)
				if (onBitmaps[sound] != null) iv.setImageBitmap(onBitmaps[sound]);

			// A 30 ms scale from 100% to 105%, growing from the view's top-left corner; the
			// resting bitmap is restored only when this animation ends, so the highlight lasts
			// exactly as long as the animation.
			final ScaleAnimation anim = new ScaleAnimation(1, 1.05f, 1, 1.05f);
			anim.setDuration(30);
			iv.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					if (offBitmaps != null)
						if (offBitmaps[sound] != null) iv.setImageBitmap(offBitmaps[sound]);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
		}

		// The entry keeps the sound, the offset in ms from m_lRecStartTime and the view id;
		// startPlaying reads these back as id, time and imageID to replay both the sound and the
		// highlight.
		if (m_nCurrentState == STATE_RECORD) {
			RecordItem insert = new RecordItem(sound, SystemClock.elapsedRealtime() - m_lRecStartTime, id);
			m_vectRecords.add(insert);
			int n = m_vectRecords.size();
			Log.v("weldevoTablabox", "RECORD: Saved new sound! Pos: " + n + " (" + m_vectRecords.elementAt(n - 1).time
				+ "ms, " + m_vectRecords.elementAt(n - 1).id + ", " + m_vectRecords.elementAt(n - 1).imageID + ")");
		}
		// Negative sound values are never passed to Statics.playSound.
		if (sound >= 0)  {
			Statics.playSound(getApplicationContext(), sound);
		}
	}

	/**
	 * Stopping here changes the state, which stops the playback and blink runnables from posting
	 * themselves again; a recording stopped by a pause gets its end marker but is not offered for
	 * saving.
	 */
	@Override
	protected void onPause() {
		if (m_nCurrentState == STATE_PLAY) {
			StopPlay();
		}
		else if (m_nCurrentState == STATE_RECORD) {
			StopRecord();
		}
		Log.i("weldevoTablabox", "Tabla: Pausing activity DONE.");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Views are cleared first by walking tablaLayout, then both arrays are recycled, skipping
		// bitmaps already recycled by that walk.
		clearMemory((ViewGroup) findViewById(R.id.tablaLayout));
		for (Bitmap bmp : onBitmaps) {
			if (bmp != null)
				if (!bmp.isRecycled())
					bmp.recycle();
		}
		for (Bitmap bmp : offBitmaps) {
			if (bmp != null)
				if (!bmp.isRecycled())
					bmp.recycle();
		}
		// Sounds are released only after the exit dialog's OK; an activity destroyed by the
		// language restart keeps them.
		if (m_bNeedExit) {
			Log.i("weldevoTablabox", "Tabla: Destroying activity.");
			try {
				Log.i("weldevoTablabox", "Tabla: Flushing sounds...");
				Statics.releaseSounds();
			} catch (Exception e) {
				Log.e("weldevoTablabox", "Tabla: EXCEPTION!!!");
				Log.e("weldevoTablabox", "   When destroying activity.");
			}
		}
	}

	/**
	 * Depth-first walk of the view tree: every ImageView at any depth has its bitmap detached and
	 * recycled, and nested groups are searched in turn.
	 */
	private void clearMemory(ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ImageView) {
				releaseBitmap((ImageView) child);
			}

			if (child instanceof ViewGroup) {
				clearMemory((ViewGroup) child);
			}
		}
	}

	/**
	 * The drawable is detached from the view before recycling so the view no longer draws a
	 * recycled bitmap; views with no drawable are left alone.
	 */
	private void releaseBitmap(ImageView imageView) {
		if (imageView != null) {
			Drawable background = imageView.getDrawable();
			if (background != null) {
				Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
				imageView.setImageBitmap(null);
				if (bitmap != null)
					if (!bitmap.isRecycled()) bitmap.recycle();
			}
		}
	}

	/**
	 * Screen measures go to Statics first, then the activity starts idle with an empty recording
	 * and no exit pending.
	 */
	private void SetDefaultValues() {
		Log.i("weldevoTablabox", "Tabla: Get device measures.");
		Statics.GetScreenMeasure(this.getWindowManager().getDefaultDisplay());

		m_bNeedExit = false;
		m_vectRecords = new Vector<RecordItem>();
		m_nCurrentState = STATE_IDLE;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.drum_menu, menu);
		return true;
	}

	/**
	 * Each menu entry maps to one action; every item, even an unknown id, returns true so the menu
	 * event counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_item1:
				Log.i("weldevoTablabox", "Drum: Menu Play selected.");
				MenuPlay();
				Log.i("weldevoTablabox", "Drum: Menu Play DONE.");
				break;
			case R.id.menu_item2:
				Log.i("weldevoTablabox", "Drum: Menu Record selected.");
				MenuRecord();
				Log.i("weldevoTablabox", "Drum: Menu Record DONE.");
				break;
			case R.id.menu_item3:
				Log.i("weldevoTablabox", "Drum: Menu Load selected.");
				MenuLoad();
				Log.i("weldevoTablabox", "Drum: Menu Load DONE.");
				break;
			case R.id.menu_item4:
				Log.i("weldevoTablabox", "Drum: Menu About selected.");
				MenuAbout();
				Log.i("weldevoTablabox", "Drum: Menu About DONE.");
				break;
			case R.id.menu_item5:
				Log.i("weldevoTablabox", "Drum: Menu Language selected.");
				MenuLanguage();
				Log.i("weldevoTablabox", "Drum: Menu Language DONE.");
				break;
			case R.id.menu_item6:
				Log.i("weldevoTablabox", "Drum: Menu Exit selected.");
				MenuOtherApps();
				break;
			case R.id.menu_item7:
				Log.i("weldevoTablabox", "Drum: Menu Exit selected.");
				menuExit();
				break;
		}

		return true;
	}

	private void MenuOtherApps() {
		Intent intent = new Intent(this, OtherApps.class);
		startActivity(intent);
	}

	/**
	 * Idle with nothing recorded opens the load screen; idle with position 0 starts playback; idle
	 * with a leftover position resets and starts again. While playing, a press stops playback once
	 * at least one entry has fired. While recording, it stops and immediately plays the new
	 * recording, which is nonempty because of its end marker.
	 */
	public void MenuPlay() {
		if (m_nCurrentState == STATE_IDLE) {
			if (m_vectRecords.size() == 0) {
				Intent intent = new Intent(this, LoadScreen.class);
				startActivity(intent);
			} else if (m_nCurrentPlayPos == 0) {
				m_nCurrentState = STATE_PLAY;
				Log.i("weldevoTablabox", "Current state: PLAY");
				// The chronometer counts from now in white while playing; the first entry is fired
				// after its own offset, e.g. 120 ms for a first tap recorded 120 ms after the
				// start.
				long now = SystemClock.elapsedRealtime();

				m_recorderTime.setBase(now);
				m_recorderTime.setTextColor(Color.WHITE);
				m_recorderTime.setVisibility(View.VISIBLE);
				m_recorderTime.start();
				new Handler().postDelayed(startPlaying, m_vectRecords.elementAt(m_nCurrentPlayPos).time);
			} else {
				// StopPlay sets the position back to 0 and the state to idle, so this second call
				// takes the start branch and cannot recurse again.
				StopPlay();
				MenuPlay();
			}
		} else if (m_nCurrentState == STATE_PLAY) {
			// Before the first entry fires the position is still 0, so a press then is ignored and
			// playback continues.
			if (m_nCurrentPlayPos != 0)
				StopPlay();
		} else if (m_nCurrentState == STATE_RECORD) {
			// StopRecord appends the end marker and sets the state to idle, so the second call
			// starts playing what was just recorded.
			StopRecord();
			MenuPlay();
		}
	}

	/**
	 * From idle, starts a fresh recording: the old entries are discarded, the start time is taken,
	 * and the chronometer counts in red with the icon blinking. From recording, stops and offers
	 * to save. From playing, stops and starts a new recording.
	 */
	public void MenuRecord() {
		if (m_nCurrentState == STATE_IDLE) {
			// A leftover playback position is cleared first, so recording never starts while the
			// position is nonzero.
			if (m_nCurrentPlayPos != 0) {
				StopPlay();
				MenuRecord();
				return;
			}

			Toast.makeText(getBaseContext(), getString(R.string.msg_press_back_to_stop), Toast.LENGTH_SHORT).show();
			m_recorderIcon.setVisibility(View.VISIBLE);

			m_nCurrentState = STATE_RECORD;
			Log.i("weldevoTablabox", "Current state: RECORD");
			m_sTrackName = "";
			m_vectRecords = new Vector<RecordItem>();
			m_lRecStartTime = SystemClock.elapsedRealtime();
			Log.v("weldevoTablabox", "RECORD: Record time: " + m_lRecStartTime);
			m_recorderTime.setTextColor(Color.RED);
			m_recorderTime.setVisibility(View.VISIBLE);
			m_recorderTime.setBase(m_lRecStartTime);
			bRecordTick = false;
			// The first blink toggle comes 250 ms later, after which startRecording keeps posting
			// itself until the state leaves record.
			new Handler().postDelayed(startRecording, 250);
			m_recorderTime.start();
			Log.v("weldevoTablabox", "RECORD: Timer started.");
		} else if (m_nCurrentState == STATE_RECORD) {
			StopRecord();
			SaveDialog();
		} else if (m_nCurrentState == STATE_PLAY) {
			StopPlay();
			MenuRecord();
		}
		// Runs after every branch, including the nested calls, keeping the action bar hidden after
		// a record action.
		menuStuff(false);
	}

	/**
	 * Any running playback or recording is stopped first, and the recursive call then opens the
	 * load screen from idle.
	 */
	public void MenuLoad() {
		if (m_nCurrentState == STATE_IDLE) {
			Intent intent = new Intent(this, LoadScreen.class);
			startActivity(intent);
		} else if (m_nCurrentState == STATE_PLAY) {
			StopPlay();
			MenuLoad();
		} else if (m_nCurrentState == STATE_RECORD) {
			StopRecord();
			MenuLoad();
		}
	}

	public void MenuAbout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.about_title);
		builder.setMessage(R.string.about_info);
		builder.setPositiveButton(R.string.ok, (DialogInterface dialog, int id) -> {});
		builder.show();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Re-hides the action bar whenever focus changes, for example after a dialog or popup
		// closes.
		menuStuff(false);
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Shows a 200 dp wide focusable popup with two language choices; the button applies the
	 * checked one and restarts this activity so its layout and strings load again in the new
	 * locale.
	 */
	private void MenuLanguage() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflate the custom layout/view
		View customView = inflater.inflate(R.layout.language, null);
		// Initialize a new instance of popup window
		final PopupWindow mPopupWindow = new PopupWindow(customView, dpToPx(200), ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		final RadioButton option1 = (RadioButton) customView.findViewById(R.id.lang_option1);
		final RadioButton option2 = (RadioButton) customView.findViewById(R.id.lang_option2);
		Button button = (Button) customView.findViewById(R.id.lang_button);
		// With neither option checked no language is set, but the activity is still restarted.
		button.setOnClickListener((v) -> {
      if (option1.isChecked())
        setLanguage(0);
      else if (option2.isChecked()) setLanguage(1);
      mPopupWindow.dismiss();
      // Restarting with the same intent recreates the screen; m_bNeedExit stays false, so
      // onDestroy keeps the loaded sounds.
      Intent intent = getIntent();
      finish();
      startActivity(intent);
		});

		mPopupWindow.setFocusable(true);

		// Finally, show the popup window on app
		mPopupWindow.showAtLocation((View) this.findViewById(R.id.tablaLayout), // Location to display popup window
			Gravity.CENTER, // Exact position of layout to display popup
			0, // X offset
			0 // Y offset
		);
	}

	/**
	 * OK marks the exit so onDestroy releases the sounds, the neutral button opens the app's store
	 * page, and cancel does nothing.
	 */
	private void menuExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.menu_exit_title));
		builder.setMessage(getString(R.string.menu_exit));
		builder.setPositiveButton(getString(R.string.ok), (DialogInterface dialog, int which) -> {
			m_bNeedExit = true;
			finish();
		});
		builder.setNeutralButton(getString(R.string.rate_me), (DialogInterface dialog, int which) -> {
			String url = "market://details?id=" + getString(R.string.rate_package);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			// Opening the store page throws when no installed app handles the link; a short
			// message is shown instead.
			try {
				startActivity(i);
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), (DialogInterface dialog, int which) -> {});
		builder.show();
	}

	/**
	 * Type 0 sets an empty-language locale, 1 sets Polish, and any other value leaves the locale
	 * as it was; the wait popup is shown and dismissed within the same call.
	 */
	public void setLanguage(int Type) {
		Configuration config = new Configuration();
		//Set up a Layout Inflater
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		//Inflate your popup layout
		View menuLayout = layoutInflater.inflate(R.layout.wait, null);
		//Sets the content of our popup
		final PopupWindow pw = new PopupWindow(menuLayout, 200, ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true);
		//Showing the popup at the center of our Layout
		pw.showAtLocation((View) this.findViewById(R.id.tablaLayout), Gravity.CENTER, 0, 0);

		switch (Type) {
			case 0:
				Locale DEF = new Locale("");
				Locale.setDefault(DEF);
				config.locale = DEF;
				//dismiss popup
				pw.dismiss();
				// updateConfiguration changes the resources right away, but views already on
				// screen keep their text until the activity is recreated, which MenuLanguage does.
				getResources().updateConfiguration(config, null);
				break;
			case 1:
				Locale PL = new Locale("pl");
				Locale.setDefault(PL);
				config.locale = PL;
				//dismiss popup
				pw.dismiss();
				getResources().updateConfiguration(config, null);
				break;
		}
	}


	/**
	 * Fires the entry at m_nCurrentPlayPos, then schedules itself for the next one, so entries
	 * play one after another with the gaps they were recorded with. Trace for offsets 120, 480,
	 * 900 (end marker): the run at 120 posts a wait of 480 - 120 = 360, the run at 480 posts 900 -
	 * 480 = 420, and the run at 900 finds no next entry, plays nothing for the marker, and calls
	 * StopPlay.
	 */
	private Runnable startPlaying = new Runnable() {
		@Override
		public void run() {
			// Runnables already posted keep running after a stop; the state check makes them do
			// nothing once playback has ended.
			if (m_nCurrentState == STATE_PLAY) {
				int id = -2;
				boolean morePlays = false;
				m_lCurrentPlayTime = m_vectRecords.elementAt(m_nCurrentPlayPos).time;
				Log.v("weldevoTablabox", "PLAY: Currently played sound: " + (m_nCurrentPlayPos + 1) + ", time: "
					+ m_lCurrentPlayTime);
				m_nCurrentPlayPos++;
				if (m_nCurrentPlayPos < m_vectRecords.size()) {
					// The next run is posted before this entry's sound plays, so the time spent
					// playing it does not add to the gap.
					new Handler().postDelayed(startPlaying, (m_vectRecords.elementAt(m_nCurrentPlayPos).time - m_lCurrentPlayTime));
					Log.v("weldevoTablabox", "PLAY: New handler set on "
						+ m_vectRecords.elementAt(m_nCurrentPlayPos).time);
					morePlays = true;
				}
				id = m_vectRecords.elementAt(m_nCurrentPlayPos - 1).id;
				int imageID = m_vectRecords.elementAt(m_nCurrentPlayPos - 1).imageID;
				// Sound values outside 0..SOUNDS_COUNT-1 only mark time; the -1 end marker ends up
				// here.
				if ((id > -1) && (id < SOUNDS_COUNT)) {
					playSound(id, imageID);
				}
				// Playback stops itself after the last entry, resetting the position and returning
				// to idle.
				if (!morePlays) {
					StopPlay();
				}
			}
		}
	};

	/**
	 * Toggles the recording icon every 250 ms while recording; the first state change stops
	 * further posts, and StopRecord hides the icon whatever phase it was in.
	 */
	private Runnable startRecording = new Runnable() {
		@Override
		public void run() {
			if (m_nCurrentState == STATE_RECORD) {
				if (bRecordTick) {
					bRecordTick = false;
					m_recorderIcon.setVisibility(View.VISIBLE);
				} else {
					bRecordTick = true;
					m_recorderIcon.setVisibility(View.INVISIBLE);
				}
				new Handler().postDelayed(startRecording, 250);
			}
		}
	};

	/**
	 * Appends an end marker with sound -1 at the current offset, so the recording's length
	 * includes the silence after the last tap, then goes through StopPlay to reset the position
	 * and become idle.
	 */
	public void StopRecord() {
		m_recorderIcon.setVisibility(View.INVISIBLE);

		RecordItem insert = new RecordItem(-1, SystemClock.elapsedRealtime() - m_lRecStartTime, 0);
		m_vectRecords.add(insert);
		StopPlay();
	}

	/**
	 * Offers a name defaulting to the current day, month, year, hour and minute with two-digit
	 * padding, capped at 25 characters. Save writes the file and then clears the name and entries,
	 * while cancel keeps the entries in memory so they can still be played.
	 */
	private void SaveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.save_title));
		builder.setMessage(getString(R.string.save_message));

		final EditText trackname = new EditText(this);

		Calendar cal = Calendar.getInstance();

		String date = "";
		if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
			date += "0" + Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		} else {
			date += Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		}
		date += "-";

		if (cal.get(Calendar.MONTH) + 1 < 10) {
			date += "0" + Integer.toString(cal.get(Calendar.MONTH) + 1);
		} else {
			date += Integer.toString(cal.get(Calendar.MONTH) + 1);
		}
		date += "-";

		date += Integer.toString(cal.get(Calendar.YEAR));

		date += " ";

		if (cal.get(Calendar.HOUR) < 10) {
			date += "0" + Integer.toString(cal.get(Calendar.HOUR));
		} else {
			date += Integer.toString(cal.get(Calendar.HOUR));
		}

		date += ":";

		if (cal.get(Calendar.MINUTE) < 10) {
			date += "0" + Integer.toString(cal.get(Calendar.MINUTE));
		} else {
			date += Integer.toString(cal.get(Calendar.MINUTE));
		}

		trackname.setText(date);
		// Limits typing in the field to 25 characters; SaveFile shortens the name further.
		trackname.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });

		builder.setView(trackname);

		// After a successful save the vector is empty, so a following Play opens the load screen.
		builder.setPositiveButton(getString(R.string.save), (DialogInterface dialog, int which) -> {
			m_sTrackName = trackname.getText().toString();
			SaveFile();
			m_sTrackName = "";
			m_vectRecords = new Vector<RecordItem>();
		});
		builder.setNegativeButton(getString(R.string.cancel), (DialogInterface dialog, int which) -> {});
		builder.show();
	}

	/**
	 * Turns the track name into a file name, creates the tracks directory if needed, picks a name
	 * not already taken, writes every entry including the end marker, and reports success or
	 * failure in a long toast.
	 */
	private void SaveFile() {
		boolean error = false;
		String errorMessage = "";
		String filename = "";
		String trackname = "";

		Log.i("weldevoTablabox", "Trying to save file...");

		trackname = m_sTrackName.trim();
		int stnlen = trackname.length();

		// Names longer than 20 characters are cut to their first 19.
		if (stnlen > 20) {
			trackname = trackname.substring(0, 19);
		}

		// Spaces, commas, colons and non-ASCII characters become underscores and the result is
		// lowercased; e.g. "My Song: 2" becomes "my_song__2".
		trackname = trackname.replaceAll(" ", "_");
		trackname = trackname.replaceAll("\\.,", "_");
		trackname = trackname.replaceAll(",", "_");
		trackname = trackname.replaceAll(":", "_");
		trackname = trackname.replaceAll("[^\\x00-\\x7F]", "_");
		trackname = trackname.toLowerCase(Locale.ENGLISH);

		File f;

		try {
			// mkdir returns false when the folder already exists, so success is judged by
			// isDirectory; a failure turns into a local IOException that sets error and skips
			// writing.
			f = new File(getFilesDir(), "/tracks");
			f.mkdir();
			if (!f.isDirectory()) {
				errorMessage = getString(R.string.msg_directoryerror);
				throw new IOException(errorMessage);
			}
		} catch (IOException e) {
			errorMessage = getString(R.string.msg_errorsave) + e.getMessage();
			Log.e("weldevoTablabox", errorMessage);
			error = true;
		}

		// Existing names get a counter: if my_song.snd exists, my_song1.snd, my_song2.snd and so
		// on are tried in turn.
		int i = 0;
		if (!error) {
			f = new File(getFilesDir() + "/tracks", trackname + ".snd");
			boolean nazwa_OK = true;
			i = 0;
			while (nazwa_OK) {
				if (f.isFile()) {
					i++;
					// Past 50 taken names, the base name is replaced by noname and counting
					// restarts with noname.snd.
					if (i > 50) {
						trackname = "noname";
						i = 0;
					}
					f = new File(getFilesDir() + "/tracks", trackname + i + ".snd");
				} else {
					if (i == 0) filename = trackname + ".snd";
					else
						filename = trackname + i + ".snd";
					nazwa_OK = false;
				}
			}
		}
		if (!error) {
			try {
				// Each entry is written as its own serialized object, which is the sequence
				// LoadTrack reads back one object at a time.
				FileOutputStream fos = new FileOutputStream(new File(getFilesDir() + "/tracks", filename));
				ObjectOutputStream os = new ObjectOutputStream(fos);

				for (i = 0; i < m_vectRecords.size(); i++) {
					RecordItem nextRecord = m_vectRecords.elementAt(i);
					Log.v("weldevoTablabox", "SAVING RECORD: (" + nextRecord.id + ", " + nextRecord.time + ", " + nextRecord.imageID + ")");
					os.writeObject(nextRecord);
				}

				os.close();
				errorMessage = getString(R.string.msg_successsave);
				Log.v("weldevoTablabox", "saved file: " + filename);
			} catch (IOException e) {
				errorMessage = getString(R.string.msg_errorsave) + e.getMessage();
				Log.e("weldevoTablabox", e.toString());
			}
		}
		// errorMessage holds the success text or the error text by this point, so one toast covers
		// both outcomes.
		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
	}

	private void LoadTrack() {
		// The previous entries are dropped even if reading fails, so a failed load leaves an empty
		// recording.
		m_vectRecords = new Vector<RecordItem>();
		try (FileInputStream fis = new FileInputStream(Globals.fTrack)) {
			ObjectInputStream is = new ObjectInputStream(fis);

			while (true) {
				// SaveFile never writes a null, so reading normally stops with the end-of-stream
				// exception, which is caught below as an IOException after every item has been
				// added.
				RecordItem nextItem = (RecordItem) is.readObject();
				if (nextItem != null) m_vectRecords.add(nextItem);
				else
					break;
			}

			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns to idle with the position at 0 and freezes the chronometer at the recording's
	 * length: setting its base to now minus the last entry's offset shows that offset, e.g. 6500
	 * ms shows 00:06.
	 */
	private void StopPlay() {
		m_lCurrentPlayTime = 0;
		m_nCurrentPlayPos = 0;

		m_recorderTime.stop();
		Log.v("weldevoTablabox", "PLAY: Stopped playing.");

		if (m_vectRecords.size() > 0) {
			m_recorderTime.setBase(SystemClock.elapsedRealtime() - m_vectRecords.lastElement().time);
			m_recorderTime.setTextColor(Color.WHITE);
			m_recorderTime.setVisibility(View.VISIBLE);
		} else {
			// With no entries there is no length to show, so the counter is hidden.
			m_recorderTime.setVisibility(View.INVISIBLE);
		}

		m_nCurrentState = STATE_IDLE;
		Log.i("weldevoTablabox", "Current state: IDLE");
	}

	/**
	 * Back is swallowed on key up as well, so it never finishes the activity; onKeyDown gives Back
	 * its meaning.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		menuStuff(false);
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Back and Menu toggle the action bar when idle, stop and offer to save when recording, and
	 * stop and show the action bar when playing; other keys hide the bar and go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			if (m_nCurrentState == STATE_IDLE) {
				ActionBar supportActionBar = getSupportActionBar();
				if (supportActionBar != null && supportActionBar.isShowing()) {
					menuStuff(false);
				} else
					menuStuff(true);
			} else if (m_nCurrentState == STATE_RECORD) {
				// StopRecord sets the state to idle, so the following play check does not match
				// after a recording.
				StopRecord();
				SaveDialog();
			}
			if (m_nCurrentState == STATE_PLAY) {
				StopPlay();
				menuStuff(true);
			}
			return true;
		}
		menuStuff(false);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both branches keep the window in fullscreen; true shows the action bar and false hides it,
	 * and any exception is printed and ignored.
	 */
	private void menuStuff(boolean b) {
		try {
			ActionBar supportActionBar = getSupportActionBar();
			if (b) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
				if (supportActionBar != null)
					supportActionBar.show();
			} else {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
				if (supportActionBar != null)
					supportActionBar.hide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts density-independent pixels to pixels, rounding; e.g. 200 dp at density 1.5 gives
	 * 300 px, and at 2.0 gives 400 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.density));
		return px;
	}

	/**
	 * The ad ids come from Const and are returned to the banner base class.
	 */
	@Override
	public String getAdmobAppID() {
		return Const.ADMOB_APP_ID;
	}

	@Override
	public String getBannerId() {
		return Const.BANNER_ID;
	}

	@Override
	public String getFullScreenId() {
		return Const.FULL_SCREEN_ID;
	}

	@Override
	public boolean isMultiFullScreenApp() {
		// Returning false tells the base class this app does not use more than one full-screen ad.
		return false;
	}

}
