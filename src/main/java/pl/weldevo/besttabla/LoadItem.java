package pl.weldevo.besttabla;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

/*
 * Class LoadItem
 * 
 * This class is group of all possible LoadScreen 
 * objects which are represenetd in list of tracks
 * 
 */
public class LoadItem implements View.OnClickListener {

	/** Parent LoadScreen class */
	private LoadScreen m_Parent;
    
	/** Position in list */
	private int m_nPos;
	
	/** Offset value */
	private int m_nOffsetY;
	
	/** Path to track file */
	private File m_File;
	
	/** Track name */
	private String m_sText;
	
	/** Context for view */
	private Context m_Context;
	
	// =============== GRAPHICS ===============
	
	/** Bar for button which allow to load track */
	private DrawItem m_diPlayBar;
	
	/** Bar with buttons with options */
	private DrawItem m_diButtonsBar;
	
	/** View which contains name */
	private TextView m_tvTrackName;

	/** Button which allow to load track */
	public DrawItem m_diPlayButton;
	
	/** Button which allow to edit track */
	public DrawItem m_diEditButton;
	
	/** Button which allow to delete track */
	public DrawItem m_diDeleteButton;
	
	// ==============================================
	
	/** ON LOAD BUTTONS BAR GRAPHICS*/
	public static final int
		G_LOAD_PLAY_ON = R.drawable.loadplay_on,
		G_LOAD_EDIT_ON = R.drawable.loadedit_on,
		G_LOAD_DELETE_ON = R.drawable.loadremove_on,
		G_LOAD_PLAYBAR = R.drawable.loadplaybtn,
		G_LOAD_BUTTONSBAR = R.drawable.loadbuttons,
	
	/** OFF LOAD BUTTONS BAR GRAPHICS */
		G_LOAD_PLAY_OFF = R.drawable.loadplay_on,
		G_LOAD_EDIT_OFF = R.drawable.loadedit_on,
		G_LOAD_DELETE_OFF = R.drawable.loadremove_on;	
	// ===============================================
	

	/**	Creates an LoadItem view for LoadScreen
	 * 
	 * @param parent Parent LoadScreen class
	 * @param res Resources
	 * @param group Layout the views are added to
	 * @param pos Position in the list
	 * @param file File allocation
	 * @param name Track name
	 */
	public LoadItem(	LoadScreen parent, Resources res, RelativeLayout group, int pos, File file, String name )
	{
		// Save parent and params
		m_Parent = parent;
		// The views use the base context. The dialogs below use m_Parent, because AlertDialog
		// needs an Activity.
		m_Context = m_Parent.getBaseContext();
		m_File = file;
		m_nPos = pos;
		m_sText = name;
		// Globals must be set by LoadScreen.InitBackground first. With start 123 and row height
		// 175, row 2 starts at 123 + 2 × 175 = 473.
		m_nOffsetY = Globals.nFilesStartPosition + m_nPos*Globals.nOptionHeight;
			
		// Create play bar
		m_diPlayBar=new DrawItem( m_Context, res, G_LOAD_PLAYBAR, G_LOAD_PLAYBAR,
				Statics.GetDeviceX(0.05), m_nOffsetY + Statics.GetDeviceY(0.025),
				Statics.GetDeviceX(0.1), Statics.GetDeviceY(0.125) );
		// m_diPlayButton has no listener and is not clickable, so taps on it fall through to this
		// bar beneath it.
		m_diPlayBar.setOnClickListener(this);
		
		// Create buttons bar
		m_diButtonsBar=new DrawItem( m_Context, res, G_LOAD_BUTTONSBAR, G_LOAD_BUTTONSBAR,
					Statics.GetDeviceX(0.78), m_nOffsetY + Statics.GetDeviceY(0.025),
					Statics.GetDeviceX(0.16), Statics.GetDeviceY(0.125) );
		
		// Create button names
		m_tvTrackName=new TextView( m_Context);
    	m_tvTrackName.setText(m_sText);
    	m_tvTrackName.setTextSize(17.0f);
    	m_tvTrackName.setTextColor(Color.GRAY);
    	m_tvTrackName.setTypeface(Typeface.create("Droid Sans", Typeface.BOLD));
    	// Each row's text box spans one full row height.
    	RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(
    			Statics.GetDeviceX(0.475),
    			Globals.nOptionHeight);
    	tvLayoutParams.topMargin=m_nOffsetY + Statics.GetDeviceY(0.045);
    	tvLayoutParams.leftMargin = Statics.GetDeviceX(0.175);
    	m_tvTrackName.setLayoutParams(tvLayoutParams);
		
    	// Create play button
    	m_diPlayButton=new DrawItem( m_Context, res, G_LOAD_PLAY_ON, G_LOAD_PLAY_OFF,
        		Statics.GetDeviceX(0.085), m_nOffsetY + Statics.GetDeviceY(0.065),
        		Statics.GetDeviceX(0.03), Statics.GetDeviceX(0.032) );
	
    	// Create edit button
    	m_diEditButton=new DrawItem( m_Context, res, G_LOAD_EDIT_ON, G_LOAD_EDIT_OFF,
        		Statics.GetDeviceX(0.8), m_nOffsetY + Statics.GetDeviceY(0.055),
        		Statics.GetDeviceX(0.035), Statics.GetDeviceX(0.039) );
    	m_diEditButton.setOnClickListener(this);
    	
    	// Create delete button
    	m_diDeleteButton=new DrawItem( m_Context, res, G_LOAD_DELETE_ON, G_LOAD_DELETE_OFF,
        		Statics.GetDeviceX(0.88), m_nOffsetY + Statics.GetDeviceY(0.05),
        		Statics.GetDeviceX(0.03), Statics.GetDeviceX(0.04) );
    	m_diDeleteButton.setOnClickListener(this);
    	
		// Add items to RelativeLayout
    	group.addView(m_diPlayBar);
    	group.addView(m_diButtonsBar);
    	group.addView(m_tvTrackName);
		group.addView(m_diPlayButton);
		group.addView(m_diEditButton);
		group.addView(m_diDeleteButton);
			
		Log.i(Constants.LOG_TAG, "LoadItem: Init finished" );
	}

	// Runnable for drawing OnClick BUTTON PICKOUT
	Runnable setUnclicked=new Runnable(){
		@Override
		public void run() {
				m_diPlayBar.setClicked(false);
				m_diEditButton.setClicked(false);
				m_diDeleteButton.setClicked(false);
		}
	};
	
	@Override
	public void onClick(View pressedButton) {
	
		// Created on the UI thread in onClick, so the delayed reset runs on the UI thread too.
		Handler handle=new Handler();
		
		// PLAY BAR BUTTON
		if( pressedButton == m_diPlayBar ) {
			m_diPlayBar.setClicked(true);
			// Highlights for 50 ms, but LoadTrack finishes the activity right away.
			handle.postDelayed(setUnclicked, 50);

			Log.v(Constants.LOG_TAG, "TOUCH: Play " + m_nPos + " button hit." );
			LoadTrack();
		}
		else if( pressedButton == m_diEditButton ) {
			m_diEditButton.setClicked(true);
			handle.postDelayed(setUnclicked, 50);
			EditTrack();
		}
		else if( pressedButton == m_diDeleteButton ) {
			m_diDeleteButton.setClicked(true);
			handle.postDelayed(setUnclicked, 50);
			DeleteTrack();
		}
	}
	
	/* 
	 * LoadTrack method allows to load track
	 * from dialog
	 */
	private void LoadTrack() 
	{
		Log.i(Constants.LOG_TAG, "Trying to load file...");
		Globals.bFileLoading = true;
		Globals.fTrack = m_File;
		// The chosen file reaches the next screen only through Globals. No result Intent is set.
		m_Parent.finish();
	}
	
	/** 
	 * EditTrack method showing dialog where
	 * will be possible to edit name of file
	 */
	private void EditTrack() 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(m_Parent); 

		alert.setTitle(m_Parent.getString(R.string.msg_edittitle)); 
		alert.setMessage(m_Parent.getString(R.string.msg_edit)); 

		// Set an EditText view to get user input 
		final EditText input = new EditText(m_Parent); 
		input.setText(m_sText);
		alert.setView(input);
		
		alert.setPositiveButton(m_Parent.getString(R.string.ok), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {

				Log.d(Constants.LOG_TAG, "LoadItem: Change name of track");
				// The text is used as typed. An empty input gives ".snd", and a "/" in it points
				// into a subfolder.
				ChangeName(input.getText().toString());
				
				Log.d(Constants.LOG_TAG, "LoadItem: Restart parent (LoadScreen) activity");
				// Restarting the activity is how the list is rebuilt from disk.
				m_Parent.finish();
				m_Parent.startActivity(new Intent(m_Parent, LoadScreen.class));
			} 
		}); 

		alert.setNegativeButton(m_Parent.getString(R.string.cancel), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) { 
				// Canceled. 
				} 
		});
		alert.show();
	}

	/** 
	 * DeleteTrack method showing dialog where
	 * will be possible to delete file
	 */	
	
	private void DeleteTrack() 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(m_Parent); 

		alert.setTitle(m_Parent.getString(R.string.msg_deletetitle)); 
		alert.setMessage(m_Parent.getString(R.string.msg_delete)); 

		alert.setPositiveButton(m_Parent.getString(R.string.ok), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {

				Log.d(Constants.LOG_TAG, "LoadItem: Delete track");
				// A false result from delete is ignored, and the list is reloaded anyway.
				m_File.delete();
				
				Log.d(Constants.LOG_TAG, "LoadItem: Restart parent (LoadScreen) activity");
				m_Parent.finish();
				m_Parent.startActivity(new Intent(m_Parent, LoadScreen.class));
			} 
		}); 

		alert.setNegativeButton(m_Parent.getString(R.string.cancel), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) { 
				// Canceled.
			  } 
		});
		alert.show();
	}
	
	// Renames the track file into the tracks folder
	private void ChangeName(String name)
	{
		// The target is always the tracks folder under the files dir, with .snd appended. A false
		// result from renameTo is ignored.
		File fileNewName = new File(m_Context.getFilesDir() + "/tracks", name + ".snd");
		m_File.renameTo(fileNewName);
	}
}
