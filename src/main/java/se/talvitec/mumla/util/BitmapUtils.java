/*
 * Shrinks a bitmap to fit inside a bounding box while keeping its aspect ratio. A 400x200 image
 * with a 100x100 limit becomes 100x50.
 */
package se.talvitec.mumla.util;

import android.graphics.Bitmap;

public class BitmapUtils {
	public static Bitmap resizeKeepingAspect(Bitmap bitmap, int maxWidth, int maxHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// The original object comes back unscaled only when both sides are strictly below the
		// limits. A side exactly at its limit still goes through createScaledBitmap.
		if (width < maxWidth && height < maxHeight)
			return bitmap;

		float aspectRatio = (float) width / height;
		if ((float) maxWidth / maxHeight > aspectRatio) {
			height = maxHeight;
			width = (int) (height * aspectRatio);
		} else {
			width = maxWidth;
			height = (int) (width / aspectRatio);
		}

		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
