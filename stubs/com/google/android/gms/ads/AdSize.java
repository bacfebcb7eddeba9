/*
 * Stand-in for the ads SDK's AdSize (com.google.android.gms.ads), which no registry here serves.
 * It gives the smart banner's height only, worked out from the screen.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	/** 32 dp on screens up to 400 dp tall, 50 dp up to 720 dp, else 90 dp; in pixels. */
	public int getHeightInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float heightDp = metrics.heightPixels / metrics.density;
		int dp = heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90;
		return Math.round(dp * metrics.density);
	}
}
