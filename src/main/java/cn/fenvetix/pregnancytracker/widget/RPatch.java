/*
 * Draws one bitmap repeatedly as a grid of tiles. The flags are separate bits combined with |, so
 * REPEAT_X | REPEAT_Y tiles both ways, and setRepeatFlags triggers a redraw. Drawing is clipped to
 * the bounds, so the last row and column of tiles are cut off rather than squeezed.
 */
package cn.fenvetix.pregnancytracker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable that repeats an image resource across its bounds, in the directions its repeat
 * flags ask for; a direction that does not repeat shows the image once, from the top left.
 */
public class RPatch extends Drawable {
	/** Tiles the image down the bounds. */
	public static final int REPEAT_Y = 4;
	/** Tiles the image across the bounds. */
	public static final int REPEAT_X = 8;
	/** Tiles at the image's size for this screen's density instead of its pixel size. */
	public static final int DENSITY_SCALED = 64;

	private final Bitmap bitmap;
	private final float density;
	/**
	 * Bitmap filtering smooths tiles that are drawn at a scaled size.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int repeatFlags;

	public RPatch(Context context, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decoded at its pixel size, so scaling happens only through DENSITY_SCALED.
		opts.inScaled = false;
		bitmap = BitmapFactory.decodeResource(context.getResources(), resId, opts);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setRepeatFlags(int flags) {
		repeatFlags = flags;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float scale = (repeatFlags & DENSITY_SCALED) != 0 ? density : 1f;
		// For example, a 20×10 image with density 2 and DENSITY_SCALED gives 40×20 tiles, and
		// across 100 pixels with REPEAT_X the tiles start at 0, 40 and 80. The size is at least 1
		// so the loops always advance.
		int tileW = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int tileH = Math.max(1, Math.round(bitmap.getHeight() * scale));
		// Without REPEAT_X, the loop stops after one tile at the left edge.
		int right = (repeatFlags & REPEAT_X) != 0 ? bounds.right : bounds.left + tileW;
		int bottom = (repeatFlags & REPEAT_Y) != 0 ? bounds.bottom : bounds.top + tileH;
		// save and restore keep the clip from affecting later drawing on the canvas.
		canvas.save();
		canvas.clipRect(bounds);
		Rect dst = new Rect();
		for (int y = bounds.top; y < bottom; y += tileH) {
			for (int x = bounds.left; x < right; x += tileW) {
				dst.set(x, y, x + tileW, y + tileH);
				canvas.drawBitmap(bitmap, null, dst, paint);
			}
		}
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the image may hold transparent pixels and the alpha can
		// change.
		return PixelFormat.TRANSLUCENT;
	}
}
