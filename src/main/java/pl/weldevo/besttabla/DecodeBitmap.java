package pl.weldevo.besttabla;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes drawables sampled down toward the size they are shown at
 */
public class DecodeBitmap {

	/**
	 * @param res Resources
	 * @param resId ID of drawable resource
	 * @param reqWidth Width it is shown at
	 * @param reqHeight Height it is shown at
	 * @return Bitmap, halved as long as both sides stay at least the requested size
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
			&& options.outHeight / (options.inSampleSize * 2) >= reqHeight)
			options.inSampleSize *= 2;

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
