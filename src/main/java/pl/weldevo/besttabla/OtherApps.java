/*
 * Activity that shows six tappable panels, each 47% of the screen width, and opens a store listing
 * for a fixed package name when one is tapped. onCreate inflates the layout first. It then calls
 * initListeners, which finds the panels, sets their widths and attaches click handlers. Each
 * handler calls linkToApp, which builds a market: URI view intent and shows a short toast if
 * starting it throws.
 */
package pl.weldevo.besttabla;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.Toast;

public class OtherApps extends Activity {

    LinearLayout piano1;
    LinearLayout piano2;
    LinearLayout piano3;
    LinearLayout piano4;
    LinearLayout piano5;
    LinearLayout piano6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.otherapps_layout);
    	
		initListeners();
		
    }
    
    private void initListeners() {
    	// These lookups need setContentView to have run, which onCreate does before this call; an
    	// id absent from the layout gives null, and the setLayoutParams call below would then
    	// throw.
    	piano1 = (LinearLayout) findViewById(R.id.piano1);
    	piano2 = (LinearLayout) findViewById(R.id.piano2);
    	piano3 = (LinearLayout) findViewById(R.id.piano3);
    	piano4 = (LinearLayout) findViewById(R.id.piano4);
    	piano5 = (LinearLayout) findViewById(R.id.piano5);
    	piano6 = (LinearLayout) findViewById(R.id.piano6);
    	
    	Display display = getWindowManager().getDefaultDisplay();
    	// For example, a display 1080 pixels wide gives (int)(0.47*1080) = 507 pixels per panel,
    	// since the cast truncates 507.6.
    	int width = (int) (0.47*display.getWidth());
    	
    	
    	piano1.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
    	piano2.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
    	piano3.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
    	piano4.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
    	piano5.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
    	piano6.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
    	
    	piano1.setOnClickListener(view -> linkToApp("pl.weldevo.bestjamaicanpercussion"));	 	
    	piano2.setOnClickListener(view -> linkToApp("pl.weldevo.bestjazzpercussion"));
    	piano3.setOnClickListener(view -> linkToApp("pl.weldevo.bestrockpercussion"));
    	piano4.setOnClickListener(view -> linkToApp("pl.weldevo.pl.weldevo.best3ddrumset"));
    	piano5.setOnClickListener(view -> linkToApp("pl.weldevo.bestelectrodrums"));
    	piano6.setOnClickListener(view -> linkToApp("com.weldevo.bestpercussion"));

    }
    
    


    private void linkToApp(String appName) {
		String url = "market://details?id=" + appName;
		Intent i = new Intent(Intent.ACTION_VIEW);
		
		i.setData(Uri.parse(url));
		// ActivityNotFoundException, thrown when no installed app handles market: URIs, is caught
		// here along with any other exception and reported by the toast.
		try{
		startActivity(i);
		}
		catch(Exception e) {
			Toast.makeText(this.getBaseContext(), this.getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
		}
    }

}
