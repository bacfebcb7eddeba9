package pl.weldevo.besttabla;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.Vector;

/*
 * Class LoadScreen
 * 
 * This class allows to view list of tracks
 * available to load to main activity of application
 */
public class LoadScreen extends Activity {
	
	/** ============ BACKROUND ========================== */
	/** Zero-level layout */
	private RelativeLayout m_Layout;

	/** Scroll for tracks */
	private ScrollView m_ScrollLayout;

	/** DrawItem for titlebar proposes */
	private DrawItem m_diTitleBar;
	
	/** Text for title in titlebar */
	private TextView m_tvTitleBar;
		
	/** ============ GRAPHICS =========================== */
	/** Background: Normal */
	public static final int G_LOAD_BG = R.drawable.loadscreen;

	/** Background: Titlebar */
	public static final int G_LOAD_BAR = R.drawable.loadbar;
	
	/** ============ FILES ============================== */
	/** Vector that will contain all files in the application files directory */
	private Vector<File> m_vectFilesInFolder;
	
	/** Names of tracks when leaving extension */
	private Vector<String> m_vectTrackNames;
	
	/** Vector includes tracks to show */
	private Vector<LoadItem> m_vectTracks;
	
	
	/**
	 * The initial function that is called when
	 * the activity is run
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		Log.d(Constants.LOG_TAG, "LoadScreen: Init started");
		
		// Create layouts
		m_ScrollLayout = new ScrollView(this);
		// LoadFiles must run before InitBackground, because the background height depends on the
		// file count.
		m_Layout = new RelativeLayout(this);

		// Load files
		LoadFiles();
		
		// Draw background
		InitBackground();
		
		// Create layout parameters
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				Statics.GetDeviceX(1.0),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The LoadItems created below read the Globals offsets set by InitBackground.
		m_Layout.setLayoutParams(layoutParams);
		
		// Draws track bars
		for( int i = 0 ; i < m_vectFilesInFolder.size() ; i++ )
			m_vectTracks.add(new LoadItem(this, getResources(), m_Layout, i, m_vectFilesInFolder.elementAt(i), m_vectTrackNames.elementAt(i)));
		
		// Add layout to scroll and show it to user
		m_ScrollLayout.addView(m_Layout);
		setContentView(m_ScrollLayout);
		
		Log.d(Constants.LOG_TAG, "LoadScreen: Init finished");
	}
	
	/*
	 * Override method OnPause for stopping all
	 * activity threads
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		Log.d(Constants.LOG_TAG, "LoadScreen: Finish activity");
		finishActivity(RESULT_OK);
	}
	
	/**
	 * Inits background graphics of view
	 */
	private void InitBackground() 
	{		
	   	Log.i(Constants.LOG_TAG, "Init loading screen background..." );
	   	
	   	// Positions for text and size
	   	final int   TITLE_Y = Statics.GetDeviceY(0.006),
					TITLE_HEIGHT = Statics.GetDeviceY(0.117),
					TITLE_TXT_X = Statics.GetDeviceX(0.023),
					TITLE_TXT_Y = Statics.GetDeviceY(0.015),
					TITLE_TXT_HEIGHT = Statics.GetDeviceY(0.063);

    	// Row height and list start are shared through Globals with every LoadItem.
    	Globals.nOptionHeight = Statics.GetDeviceY(0.175);
        Globals.nFilesStartPosition = TITLE_Y + TITLE_HEIGHT;
        
		// Get values for width and height
        int currentHeight;
        // Five rows use 0.123 + 5 × 0.175 = 0.998 of the GetDeviceY(1.0) span, so up to four rows
        // fit on one screen. From five rows on, the background grows by one row per file.
        if( m_vectFilesInFolder.size() < 5 )
        	// Height of loading file background = full device height
        	currentHeight = Statics.GetDeviceY(1.0);
        else
        	// Height of loading file background = list start offset + height of all track rows
        	currentHeight = Globals.nFilesStartPosition + m_vectFilesInFolder.size() * Globals.nOptionHeight;

        /** Background */
	    Bitmap currentBackground = Bitmap.createScaledBitmap(
	    				BitmapFactory.decodeResource( getResources(), G_LOAD_BG),
	    				Statics.nDeviceWidth,
	    				currentHeight,
	    			true);
	    
	    ImageView tempView = new ImageView(this);

	    tempView.setImageBitmap(currentBackground);
	    tempView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	           
	    m_Layout.addView(tempView);
	    
    	// Draws title bar
		m_diTitleBar=new DrawItem(	this, getResources(), G_LOAD_BAR, G_LOAD_BAR,
												0, TITLE_Y,
												Statics.nDeviceWidth, TITLE_HEIGHT);
		m_Layout.addView(m_diTitleBar);

    	// Create text for title bar
    	m_tvTitleBar = new TextView(this); 
    	m_tvTitleBar.setText(getString(R.string.load_title));
    	// The height is TITLE_TXT_HEIGHT × 1.4. That value comes from GetDeviceY, so it scales with
    	// screen height.
    	RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(Statics.nDeviceWidth, (int)(TITLE_TXT_HEIGHT*1.4));
    	tvLayoutParams.leftMargin = TITLE_TXT_X;
    	tvLayoutParams.topMargin = TITLE_TXT_Y;
    	m_tvTitleBar.setLayoutParams(tvLayoutParams);
    	m_tvTitleBar.setTextColor(Color.GRAY);
    	m_tvTitleBar.setTypeface(Typeface.create("Droid Sans", Typeface.BOLD));
    	m_tvTitleBar.setTextSize(18.0f);
    	m_Layout.addView(m_tvTitleBar);	
	}
	
	/*
	 * Method to load files from phone directory
	 */
	private void LoadFiles() 
	{	
		Log.d(Constants.LOG_TAG, "LoadScreen: Loading files");
		
		m_vectFilesInFolder = new Vector<File>();
		File filesDir = getFilesDir();

		// If directory with music files have been defined and is a directory than
		if (filesDir.isDirectory() && filesDir.list() != null) 
		    // get all files inside
			Statics.getListFiles(m_vectFilesInFolder, filesDir); 
		    
		// Create new vector which will contain tracks to show
        m_vectTracks = new Vector<LoadItem>();				    	
        
        // Create vector which will contain names of tracks
		m_vectTrackNames = new Vector<String>();
		String name;

        // Get file names without extensions
		for( int i = 0 ; i < m_vectFilesInFolder.size() ; i++ ) {
			
	    	name = m_vectFilesInFolder.get(i).getName();
	    	if( name.contains(".snd")) {
	    		// Strips the last four characters whether or not the name ends in .snd.
	    		// "a.snd.bak" becomes "a.snd".
	    		name = name.substring(0, name.length()-4);
	    		// Names are added only for .snd files, but rows are created for every listed file.
	    		// The two vectors line up only when every file matches.
	    		m_vectTrackNames.add(name);
	    	}
		}
		
		Log.d(Constants.LOG_TAG, "LoadScreen: Loading files done");
	}
}
