package cn.fenvetix.pregnancytracker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for decoding, cropping, scaling and rotating bitmaps. Methods that take a recycle flag
 * only recycle the input when they produced a different bitmap.
 */
public class ImageUtils {

	/**
	 * Reads in the image from {@code uri}, subsampled by a power of two so
	 * that its longer side comes close to {@code size}.
	 * 
	 * @param context
	 * @param uri
	 * @param size
	 * @return
	 * @throws IOException
	 */
	public static Bitmap scale(Context context, Uri uri, int size)
			throws IOException {
		// The first pass sets inJustDecodeBounds, so only outWidth and outHeight are filled and no
		// pixels are allocated.
		final Options o = new Options();
		o.inJustDecodeBounds = true;
		InputStream is = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(is, null, o);
		// The bounds pass consumes the stream, so it is closed here and a fresh one is opened for
		// the real decode.
		is.close();

		// An image with neither side over size is decoded at full resolution.
		int scale = 1;
		if (o.outHeight > size || o.outWidth > size) {
			// Picks the power of two nearest the ratio on a log scale, so the result can land
			// above or below size. For a 4000-pixel longer side and size 1000, log2(4) = 2 gives
			// scale 4 (1000 px). For 3000 and 1000, log2(3) ≈ 1.58 rounds to 2, scale 4, giving
			// 750 px.
			scale = (int) Math.pow(2, (int) Math.round(Math.log(size
					/ (double) Math.max(o.outHeight, o.outWidth))
					/ Math.log(0.5)));
		}

		Options o2 = new Options();
		o2.inSampleSize = scale;
		is = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, o2);
		is.close();

		return bitmap;
	}

	/**
	 * Creates a square bitmap using the shorter side from the original bitmap.
	 * 
	 * @param bitmap the bitmap in which the square bitmap is created from
	 * @return square bitmap
	 */
	public static Bitmap makeSquare(Bitmap bitmap) {
		// Start lower to set up a square
		int left, top, heightReduction, widthReduction;
		left = top = heightReduction = widthReduction = 0;

		// Figure out which side is shorter; make that the square
		if (bitmap.getHeight() > bitmap.getWidth()) {
			heightReduction = bitmap.getHeight() - bitmap.getWidth();
			top = heightReduction / 2;
		} else {
			widthReduction = bitmap.getWidth() - bitmap.getHeight();
			left = widthReduction / 2;
		}

		Bitmap output = Bitmap.createBitmap(bitmap, left, top, bitmap.getWidth()
				- widthReduction, bitmap.getHeight() - heightReduction);

		return output;

	}

	/**
	 * Scales bitmap if necessary to maintain the image's aspect ratio so that
	 * the largest dimension will never be larger than {@code size}. This method
	 * will never make an image larger than the original.
	 * 
	 * @param b the bitmap
	 * @param size the max size
	 * @return possibly resized bitmap
	 */
	public static Bitmap scaleMax(Bitmap b, int size, boolean recycle) {
		// figure out the new width's and height's preserving proportions with respect
		// to the size limit
		// newWidth / newHeight ==  oldWidth / oldHeight
		float aspectRatio = (float)b.getWidth() / (float)b.getHeight();
		int width = b.getWidth();
		int height = b.getHeight();
		boolean newBitmap = false;
		// A square image takes this branch. For example, 2000×1000 with size 500 becomes 500×250,
		// and the int cast truncates the derived side.
		if (width >= height && width > size) {
			width = size;
			height = (int)((float)width * (1f/aspectRatio));
			newBitmap = true;
		}
		else if (height >= width && height > size) {
			height = size;
			width = (int)((float)height * aspectRatio);
			newBitmap = true;
		}
		Bitmap scaledBitmap = null;
		if (newBitmap) {
			scaledBitmap = Bitmap.createScaledBitmap(b, width, height, false);
			if (recycle) {
				b.recycle();
			}
		}
		else {
			// With nothing to scale, the same instance comes back and is never recycled, even when
			// recycle is set.
			scaledBitmap = b;
		}
		return scaledBitmap;
	}

	/**
	 * Scales bitmap if necessary to maintain the image's aspect ratio so that
	 * the smallest dimension will never be larger than {@code size}. This method
	 * will never make an image larger than the original.
	 * 
	 * @param b the bitmap
	 * @param size the min size
	 * @return possibly resized bitmap
	 */
	public static Bitmap scaleMin(Bitmap b, int size, boolean recycle) {
		// figure out the new width's and height's preserving proportions with respect
		// to the size limit
		// newWidth / newHeight ==  oldWidth / oldHeight
		float aspectRatio = (float)b.getWidth() / (float)b.getHeight();
		int width = b.getWidth();
		int height = b.getHeight();
		boolean newBitmap = false;
		// Here the shorter side is bound to size, so 2000×1000 with size 500 becomes 1000×500.
		if (width <= height && width > size) {
			width = size;
			height = (int)((float)width * (1f/aspectRatio));
			newBitmap = true;
		}
		else if (height <= width && height > size) {
			height = size;
			width = (int)((float)height * aspectRatio);
			newBitmap = true;
		}
		
		Bitmap scaledBitmap = null;
		if (newBitmap) {
			scaledBitmap = Bitmap.createScaledBitmap(b, width, height, false);
			if (recycle) {
				b.recycle();
			}
		}
		else {
			scaledBitmap = b;
		}
		return scaledBitmap;
	}
	
	/**
	 * Rotates a bitmap if the rotation value is non-zero 
	 * according to the value stored in {@code getRotationInDegrees(...)}.
	 * 
	 * @param bitmap
	 * @param degrees see {@code getRotationInDegrees(...)}
	 * @return rotated or non-rotated bitmap
	 */
	public static Bitmap rotateIfNecessary(Bitmap bitmap, int degrees, boolean recycle) {
		Bitmap rotatedBitmap = null;
		if (degrees != 0) {
			System.gc(); // try to free up some memory 
			
			// Rotate image based on camera orientation value
			Matrix matrix = new Matrix();
			// At 90 or 270 degrees the result has width and height swapped. filter=true smooths
			// the resampled pixels.
			matrix.preRotate(degrees);
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (recycle) {
				bitmap.recycle();
			}
		}
		else {
			// With zero degrees the input is returned as is and recycle is ignored.
			rotatedBitmap = bitmap;
		}
		return rotatedBitmap;
	}
	
	/**
	 * Reads the exif data for the file path to get the orientation
	 * value set by the camera.
	 *  
	 * @param path
	 * @return degrees to rotate the image according from the camera.
	 * @throws IOException
	 */
	public static int getRotationInDegrees(String path) throws IOException {
		int degrees = 0;
		ExifInterface ei = new ExifInterface(path);
		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		// Only the three pure rotations map to degrees. Mirrored orientations, an unknown value or
		// a missing tag all yield 0.
		switch(orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			case ExifInterface.ORIENTATION_NORMAL:
			default:
				degrees = 0;
				break;
		}				
		return degrees;
	}
}
