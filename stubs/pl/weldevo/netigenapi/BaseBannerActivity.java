/*
 * Stand-in for the maker's ad library (pl.weldevo.netigenapi), which no registry serves.
 * It sets the content view that the activity names and shows no ad.
 */
package pl.weldevo.netigenapi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

public abstract class BaseBannerActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewID());
	}

	public abstract int getContentViewID();

	public abstract RelativeLayout getBannerRelativeLayout();

	public abstract String getAdmobAppID();

	public abstract String getBannerId();

	public abstract String getFullScreenId();

	public abstract boolean isMultiFullScreenApp();
}
