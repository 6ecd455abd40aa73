package cn.mellerex.wepi.mclient.controller.sms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * 把多张头像拼成一张群头像
 */
public class BitmapUtil {

	/** Side of the combined image; the positions are on a 100x100 canvas. */
	private static final int SIZE = 100;

	/**
	 * Draws bitmaps.get(entity.index) into each entity's rectangle; null when there is nothing to
	 * draw.
	 */
	public static Bitmap getCombineBitmaps(List<BitmapEntity> entities, List<Bitmap> bitmaps) {
		if (entities == null || entities.isEmpty() || bitmaps == null || bitmaps.isEmpty()) {
			return null;
		}
		// devide scales the 100-unit layout to pixels. For example, devide 2 gives a 200x200 image
		// and maps x=50 to 100.
		int side = SIZE * BitmapEntity.devide;
		Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		for (BitmapEntity entity : entities) {
			// Out-of-range indices are skipped, so fewer bitmaps than positions leaves blank
			// cells.
			if (entity.index < 0 || entity.index >= bitmaps.size()) {
				continue;
			}
			Bitmap bitmap = bitmaps.get(entity.index);
			int d = BitmapEntity.devide;
			RectF dst = new RectF(entity.x * d, entity.y * d, (entity.x + entity.width) * d, (entity.y + entity.height) * d);
			// The whole source image is scaled into dst regardless of its aspect ratio.
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, null);
		}
		return result;
	}
}
