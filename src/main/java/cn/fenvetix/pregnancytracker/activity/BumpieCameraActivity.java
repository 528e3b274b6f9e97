/*
 * Runs a full-screen camera screen that captures one photo, shows a square preview of it, and
 * returns it to the calling screen, either as a JPEG written to the caller's EXTRA_OUTPUT path or
 * as an image picked from the gallery. Each onResume starts an AcquireCameraTask that opens the
 * camera off the UI thread and configures and starts the preview in onPostExecute; onPause cancels
 * that task and releases the camera. mFocusing and mHasFocused are shared between the tap-to-focus
 * and capture handlers, so at most one autofocus runs at a time. A capture calls onShutter and
 * then onPictureTaken, which fill mImageBytes and swap in the accept, retake and cancel buttons;
 * retake clears the bytes and restarts the preview.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The activity passes itself to takePicture as both the shutter callback and the JPEG callback
 * (raw and postview are null), so onShutter fires at the shutter and onPictureTaken receives the
 * compressed image.
 */
public class BumpieCameraActivity extends BaseActivity implements Camera.ShutterCallback, Camera.PictureCallback {
    public static final String EXTRA_SHOW_GALLEY_TOOLTIP = "BumpieCameraActivity_extras_ShowTooltip";
    public static final String PHOTO_SOURCE = "photo_source";
    public static final String FROM_CAMERA = "from_camera";
    public static final String FROM_GALLERY = "from_gallery";
	/**
	 * Returned when the accept button cannot write the photo: no output path, no captured bytes,
	 * or an IOException.
	 */
	public static final int RESULT_WRITE_ERROR = Activity.RESULT_FIRST_USER;
	private static final int PICK_IMAGE = 1;
	/**
	 * Sent to the driver as the raw "jpeg-quality" camera parameter in onPostExecute.
	 */
	private static final int JPEG_QUALITY = 80;
	
	/**
	 * True while an autoFocus call is outstanding; both the overlay tap and the capture button
	 * ignore clicks until its callback clears it.
	 */
	private boolean mFocusing;
	/**
	 * Set by a successful tap-to-focus so the next capture can skip focusing; every capture resets
	 * it.
	 */
	private boolean mHasFocused;
	/**
	 * Degrees computed by setCameraDisplayOrientation, reused in onPictureTaken to rotate
	 * landscape crops to match the on-screen preview.
	 */
	private int mOrientation;
	
	private Camera mCamera;
	private SurfaceView mCameraSurface;
	private View mCameraViewRoot;
	private View mOverlay;
	private View mFlashView;
	private View mGalleryButton;
	private View mCaptureButton;
	private ImageView mPreviewView;
	private View mOverlayToggle;
	private View mRetakeButton;
	private View mAcceptButton;
	private View mCancelButton;
    
    private String mOutputPath;
    /**
     * JPEG bytes from the last capture, kept until accept writes them or retake sets them to null.
     */
    private byte[] mImageBytes;
    private int mWeek;
    private String mReferer;
    /**
     * A new task is created on each onResume because an AsyncTask instance can be executed only
     * once.
     */
    private AcquireCameraTask mAcquireCameraTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // -1 when the caller sends no week; it is reported as-is to both tracking maps.
        mWeek = getIntent().getIntExtra(BumpieCreateActivity.BUMPIE_WEEK_EXTRA, -1);
		mReferer = getIntent().getStringExtra(BumpieCreateActivity.EXTRA_REFERER);

		setContentView(R.layout.bumpie_camera);
		
		mCameraViewRoot = findViewById(R.id.camera_root);
        // May be null, in which case accepting a capture always returns RESULT_WRITE_ERROR.
        mOutputPath = getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT);
        
		// Click out animation scales the overlay back to full size.
		final Animation out = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		out.setInterpolator(this, android.R.anim.accelerate_decelerate_interpolator);
		out.setDuration(100);
		
		// Click in animation shrinks the overlay slightly. Then the out animation is
		// started after the in animation finishes.
		final Animation in = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		in.setInterpolator(this, android.R.anim.decelerate_interpolator);
		in.setDuration(100);
		// Chaining through the listener makes a tap shrink the overlay to 95% around its centre
		// over 100 ms and then grow it back over another 100 ms.
		in.setAnimationListener(new SimpleAnimationListener() {
			public void onAnimationEnd(Animation animation) {
				mOverlay.startAnimation(out);
			}
		});
		
		mOverlay = findViewById(R.id.camera_overlay);
		findViewById(R.id.overlay_wrapper).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Don't do anything if the camera isn't initialized yet.
				if (!mFocusing && mCamera != null) {
					// If currently visible, play the click animation on the overlay.
					if (mOverlay.getVisibility() == View.VISIBLE) {
                        mOverlay.startAnimation(in);
					}

					// Force a new focus.
					mFocusing = true;
					// The result only records whether focus succeeded; no picture is taken here.
					mCamera.autoFocus(new Camera.AutoFocusCallback() {
						public void onAutoFocus(boolean success, Camera camera) {
							mFocusing = false;
							mHasFocused = success;
						}
					});
				}
			}
		});

		mFlashView = findViewById(R.id.flash_view);
		mPreviewView = (ImageView) findViewById(R.id.capture_preview);
		
		mOverlayToggle = findViewById(R.id.overlay_toggle);
		mOverlayToggle.setSelected(true);
		mOverlayToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean showOverlay = !v.isSelected();
				v.setSelected(showOverlay);
				setShowCameraOverlay(showOverlay);
			}
		});
		
		mGalleryButton = findViewById(R.id.gallery_button);
		mGalleryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent photoPickerIntent = (new Intent(Intent.ACTION_GET_CONTENT)).setType("image/*");
				startActivityForResult(photoPickerIntent, PICK_IMAGE);
			}
		});
			
		mCaptureButton = findViewById(R.id.capture_button);
		mCaptureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCamera != null && !mFocusing) {
					// Disabling the capture controls blocks a second capture while focusing or
					// capturing. They come back either when focus fails below or when retake calls
					// setShowCameraControls(true).
					mCaptureButton.setEnabled(false);
					mGalleryButton.setEnabled(false);
					mOverlayToggle.setEnabled(false);

					// Autofocus if necessary.
					if (mHasFocused) {
						mHasFocused = false;
						// A successful tap-to-focus is consumed by exactly one capture.
						mCamera.takePicture(BumpieCameraActivity.this, null, null, BumpieCameraActivity.this);
					} else {
						mFocusing = true;
						mCamera.autoFocus(new Camera.AutoFocusCallback() {
							public void onAutoFocus(boolean success, Camera camera) {
								mFocusing = false;
								// Cleared even on success, so the following capture focuses again
								// unless the user taps first.
								mHasFocused = false;
								// Don't capture image if it's out of focus.
								if (success) {
									mCamera.takePicture(BumpieCameraActivity.this, null, null, BumpieCameraActivity.this);
								} else {
									mCaptureButton.setEnabled(true);
									mGalleryButton.setEnabled(true);
									mOverlayToggle.setEnabled(true);
								}
							}
						});
					}
				}
			}
		});
		
		mRetakeButton = findViewById(R.id.camera_retake_button);
		mRetakeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disable interaction while the preview is reset.
				mAcceptButton.setEnabled(false);
				mRetakeButton.setEnabled(false);
				mCancelButton.setEnabled(false);
				
				// Without this, accept after a retake would save the discarded photo.
				mImageBytes = null;
				
				Animation fade = AnimationUtils.loadAnimation(BumpieCameraActivity.this, android.R.anim.fade_out);
				fade.scaleCurrentDuration(0.3f);
				mPreviewView.startAnimation(fade);
				mPreviewView.setVisibility(View.INVISIBLE);
				
				if (mCamera != null) {
					// Taking a picture stops the preview, so retake must restart it. The Handler
					// is created on the UI thread, so the delayed control swap runs there. When no
					// camera is held, the capture controls are not brought back.
					mCamera.startPreview();
					Handler uiThread = new Handler();
					uiThread.postDelayed(new Runnable() {
						public void run() {
							setShowCameraControls(true);
						}
					}, 200);
				}
			}
		});
		
		mAcceptButton = findViewById(R.id.camera_accept_button);
		mAcceptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disable interaction while the photo is saved.
				mAcceptButton.setEnabled(false);
				mRetakeButton.setEnabled(false);
				mCancelButton.setEnabled(false);
				
				// Without an output path from the caller, or before the camera delivered the
				// picture, nothing is saved and the error result is returned.
				if (mOutputPath != null && mImageBytes != null) {
					try {
						// The bytes are written exactly as the camera delivered them; the crop and
						// rotation applied for the on-screen preview do not affect the saved file.
						FileOutputStream outputStream = new FileOutputStream(mOutputPath);
						try {
							outputStream.write(mImageBytes);
						} finally {
							outputStream.close();
						}
						
						// The file is always tagged as rotated 90 degrees, whatever mOrientation
						// is, so readers that honour the EXIF orientation tag display it turned by
						// that amount.
						ExifInterface oldExif = new ExifInterface(mOutputPath);
						oldExif.setAttribute(ExifInterface.TAG_ORIENTATION,
	    					Integer.toString(ExifInterface.ORIENTATION_ROTATE_90)
	    				);
				        oldExif.saveAttributes();

						// The photo itself is at the caller's path; the result intent carries only
						// the source marker.
						setResult(Activity.RESULT_OK, (new Intent()).putExtra(PHOTO_SOURCE, FROM_CAMERA));
					} catch (IOException e) {
                        setResult(RESULT_WRITE_ERROR);
					}
				} else {
					setResult(RESULT_WRITE_ERROR);
				}
				// Runs on every branch, so the screen closes after accept whether or not the save
				// succeeded.
				finish();
			}
		});
		
		mCancelButton = findViewById(R.id.camera_cancel_button);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mCameraSurface = (SurfaceView) findViewById(R.id.camera_preview);
		mCameraSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onStart() {
		super.onStart();
		TrackingHelper.getInstance().trackOmniturePageView("Bumpie Take Photo");
		TrackingHelper.getInstance().comscoreEnterForeground();
		TrackingHelper.getInstance().trackStartSession(BumpieCameraActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TrackingHelper.getInstance().comscoreExitForeground();
		TrackingHelper.getInstance().trackStopSession(BumpieCameraActivity.this);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
    	
		// setSystemUiVisibility and the low-profile flag are only available from API 14.
		if (Build.VERSION.SDK_INT >= 14) {
    		// Put the camera in "lights-out" mode to hide the nav/status bars
			mCameraViewRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    	}
		
		mAcquireCameraTask = new AcquireCameraTask();
		mAcquireCameraTask.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is released on every pause and reacquired in onResume. Clear the callback and
		// stop the preview before release. A camera still being opened is released by the task.
		mAcquireCameraTask.cancel(false);
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request is handled. A cancelled pick leaves the camera screen open.
        switch(requestCode) {
        case PICK_IMAGE:
            if (resultCode == Activity.RESULT_OK) {
            	// The picked image's URI stays in the returned data; only the source marker is
            	// added before it is handed back unchanged.
            	data.putExtra(PHOTO_SOURCE, FROM_GALLERY);
            	setResult(Activity.RESULT_OK, data);
                finish();
            }
            break;
        }
    }

	/**
	 * Builds the on-screen preview only: a centred square crop, downsampled and, for landscape
	 * shots, rotated. The original bytes are kept unchanged for saving.
	 */
	public void onPictureTaken(byte[] data, Camera camera) {
		mImageBytes = data;
		// The preview view's width in pixels is the target for the short edge of the decoded crop.
		final int size = mPreviewView.getWidth();
		
		// First, we decode the input stream to find out what the size of the photo is.
        BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
        decodeOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // allocated.
        BitmapFactory.decodeByteArray(data, 0, data.length, decodeOpts);

        // Check to see if the photo is landscape or portrait
        boolean isLandscape = false;
        // A photo with equal sides counts as portrait.
        if (decodeOpts.outWidth > decodeOpts.outHeight) {
        	isLandscape = true;
        }
        
        // Find the smallest dimension and halve it until it fits our target image
        // to calculate the inSampleSize value to load the image.
        int width = decodeOpts.outWidth;
        int height = decodeOpts.outHeight;
        int shortEdge = width;
        if (isLandscape) {
        	shortEdge = height;
        }
        // The short edge is halved until it no longer exceeds the target. For example, with a
        // short edge of 1920 and size 720: 1920 becomes 960 (s=2), then 480 (s=4), so the crop
        // decodes at a quarter scale and the matrix below enlarges it.
        int s = 1;
        while (shortEdge > size) {
        	shortEdge /= 2;
        	s *= 2;
        }
        
        // We need to determine what section of the original image to use to create our
        // final preview.
        Rect region = null;
        // This cuts the longer side equally from both ends. For example, 2560x1920 gives excess
        // 320 and Rect(320,0,2240,1920), a 1920x1920 square. An odd difference leaves the crop one
        // pixel longer than square because of integer division.
        if (isLandscape) {
        	int excess = (width - height)/2;
        	region = new Rect(excess, 0, width - excess, height);
        } else {
        	int excess = (height - width)/2;
        	region = new Rect(0, excess, width, height - excess);
        }
        
        decodeOpts = new BitmapFactory.Options();
        decodeOpts.inSampleSize = s;

		BitmapRegionDecoder rd;
		try {
			// decodeRegion reads only the crop rectangle, subsampled by inSampleSize, rather than
			// the full image.
			rd = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
			Bitmap bmp = rd.decodeRegion(region, decodeOpts);
			// Only landscape crops are rotated, by the display orientation computed when the
			// camera was opened, so they appear the way the preview showed them.
			if (isLandscape) {
				Matrix matrix = new Matrix();
		        matrix.postRotate(mOrientation);
		        Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		        bmp.recycle();
		        bmp = newBmp; 
			}
			
			// Fit the bitmap to the preview image.
			Matrix matrix = new Matrix();
	        // The bitmap is scaled to the view width and centred vertically, and the +0.5 rounds
	        // the offset. For example, a 720x1000 view and a 480x480 bitmap give ratio 1.5, a
	        // scaled height of 720, and yoffset 140.
	        float ratio = (float) mPreviewView.getWidth() / bmp.getWidth();
	        int yoffset = (int)((mPreviewView.getHeight() - bmp.getHeight() * ratio) * 0.5f + 0.5f);
	        matrix.postScale(ratio, ratio);
	        matrix.postTranslate(0, yoffset);
	        
	        mPreviewView.setVisibility(View.VISIBLE);
	        mPreviewView.setImageMatrix(matrix);
			mPreviewView.setImageBitmap(bmp);
	        
		} catch (IOException e) {
			// On failure no preview is shown, but mImageBytes is already set, so accept can still
			// save the capture.
			Log.d("Pregnancy Tracker", "unsupported file type captured from camera");
		}
	}

	/**
	 * Hides the capture controls and plays a flash: the flash view fades in at 10% of the stock
	 * duration, then fades out at 30%.
	 */
	public void onShutter() {
		setShowCameraControls(false);
		Animation fade = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fade.scaleCurrentDuration(0.1f);
		fade.setAnimationListener(new SimpleAnimationListener() {
			public void onAnimationEnd(Animation animation) {
				Animation fade = AnimationUtils.loadAnimation(BumpieCameraActivity.this, android.R.anim.fade_out);
				fade.scaleCurrentDuration(0.3f);
				mFlashView.startAnimation(fade);
			}
		});
		mFlashView.startAnimation(fade);
	}
	
	/**
	 * No-op listener base, so the anonymous listeners only need to override the callbacks they
	 * use.
	 */
	private static abstract class SimpleAnimationListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}
		public void onAnimationEnd(Animation animation) {	
		}
		public void onAnimationRepeat(Animation animation) {	
		}
	}
	
	/**
	 * Hide or show the overlay
	 */
	private void setShowCameraOverlay(boolean showOverlay) {
		// The visibility is changed at once; the fade is only visual. The toggle's selected state
		// mirrors the overlay, which starts out visible.
		Animation fade = AnimationUtils.loadAnimation(this, showOverlay ?
			android.R.anim.fade_in : android.R.anim.fade_out);
		fade.scaleCurrentDuration(0.25f);
		mOverlay.startAnimation(fade);
		mOverlay.setVisibility(showOverlay ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Each direction plays the exit animation on the group currently shown. Only when that
	 * animation ends does it hide that group, play the enter animation on the other group and
	 * enable it, so neither group can be clicked mid-swap.
	 */
	private void setShowCameraControls(boolean showCaptureControls) {
		final Animation exit = AnimationUtils.loadAnimation(this, R.anim.camera_button_exit);
		if (showCaptureControls) {
			exit.setAnimationListener(new SimpleAnimationListener() {
				public void onAnimationEnd(Animation animation) {
					final Animation enter = AnimationUtils.loadAnimation(BumpieCameraActivity.this, R.anim.camera_button_enter);
					mRetakeButton.setVisibility(View.INVISIBLE);
					mAcceptButton.setVisibility(View.INVISIBLE);
					mCancelButton.setVisibility(View.INVISIBLE);
					
					mGalleryButton.startAnimation(enter);
					mCaptureButton.startAnimation(enter);
					mOverlayToggle.startAnimation(enter);
					
					mCaptureButton.setEnabled(true);
					mGalleryButton.setEnabled(true);
					mOverlayToggle.setEnabled(true);
					mGalleryButton.setVisibility(View.VISIBLE);
					mCaptureButton.setVisibility(View.VISIBLE);
					mOverlayToggle.setVisibility(View.VISIBLE);
				}
			});
			
			mRetakeButton.startAnimation(exit);
			mAcceptButton.startAnimation(exit);
			mCancelButton.startAnimation(exit);
		} else {
			exit.setAnimationListener(new SimpleAnimationListener() {
				public void onAnimationEnd(Animation animation) {
					final Animation enter = AnimationUtils.loadAnimation(BumpieCameraActivity.this, R.anim.camera_button_enter);
					mGalleryButton.setVisibility(View.INVISIBLE);
					mCaptureButton.setVisibility(View.INVISIBLE);
					mOverlayToggle.setVisibility(View.INVISIBLE);
					
					mRetakeButton.startAnimation(enter);
					mAcceptButton.startAnimation(enter);
					mCancelButton.startAnimation(enter);
					
					mAcceptButton.setEnabled(true);
					mRetakeButton.setEnabled(true);
					mCancelButton.setEnabled(true);
					mRetakeButton.setVisibility(View.VISIBLE);
					mAcceptButton.setVisibility(View.VISIBLE);
					mCancelButton.setVisibility(View.VISIBLE);
				}
			});
			
			mCaptureButton.startAnimation(exit);
			mGalleryButton.startAnimation(exit);
			mOverlayToggle.startAnimation(exit);
		}
	}
	
	@SuppressLint("NewApi")
	private void setCameraDisplayOrientation() {
		if (Build.VERSION.SDK_INT >= 9) {
		    Camera.CameraInfo info = new Camera.CameraInfo();
		    Camera.getCameraInfo(0, info);
		    int rotation = getWindowManager().getDefaultDisplay().getRotation();
		    int degrees = 0;
		    switch (rotation) {
		        case Surface.ROTATION_0: degrees = 0; break;
		        case Surface.ROTATION_90: degrees = 90; break;
		        case Surface.ROTATION_180: degrees = 180; break;
		        case Surface.ROTATION_270: degrees = 270; break;
		    }
	
		    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		        mOrientation = (info.orientation + degrees) % 360;
		        mOrientation = (360 - mOrientation) % 360;  // compensate the mirror
		    } else {  // back-facing
		    	mOrientation = (info.orientation - degrees + 360) % 360;
		    }
		    mCamera.setDisplayOrientation(mOrientation);
		} else {
			mCamera.setDisplayOrientation(90);
			mOrientation = 90;
		}
	}
	
	/**
	 * Get the preview size that is most optimal for the view.
	 */
	private static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) height / width;
		
		if (sizes == null) return null;
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			if (Math.abs(size.height - height) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - height);
			}
		}

		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - height) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - height);
				}
			}
		}
		
		return optimalSize;
	}
	
	/**
	 * Get the optimal resolution for the 4:3 aspect ratio.
	 */
	private static Camera.Size getOptimalCaptureSize(List<Camera.Size> sizes, int screenWidth) {
		final float MAX_ASPECT_DELTA = 0.10f;
		int MAX_PIXELS;
		if (screenWidth > 480) {
			MAX_PIXELS = 640 * 480 * 4;
		} else {
			MAX_PIXELS = 640 * 480;
		}
		final float TARGET_ASPECT_RATIO = 4.0f/3.0f;
		
		Camera.Size optimalSize = null;
		int bestSize;
		for (Camera.Size size : sizes) {
			int pixels = size.width * size.height;
			float aspectRatio = (float) size.width/size.height;
			if (size.width > size.height) {
				aspectRatio = (float) size.width/size.height;
			} else {
				aspectRatio = (float) size.height/size.width;
			}

			// Sizes no larger than the current best are skipped before the limits are checked, so
			// only growing candidates can replace the best.
			if (optimalSize != null) {
				bestSize = optimalSize.width * optimalSize.height;
				if (pixels <= bestSize) continue;
			}

			if (pixels > MAX_PIXELS) continue;
			if (Math.abs(TARGET_ASPECT_RATIO - aspectRatio) > MAX_ASPECT_DELTA) continue;
			optimalSize = size;
		}

		// None found. Fallback to smallest.
		if (optimalSize == null) {
			optimalSize = sizes.get(0);
			for (int i = 1; i < sizes.size(); i++) {
				Camera.Size size = sizes.get(i);
				bestSize = optimalSize.width * optimalSize.height;
				if (size.width * size.height < bestSize) {
					optimalSize = size;
				}
			}
		}
		return optimalSize;
	}
	
	/**
	 * Returns true only when both Camera.open and the orientation setup succeed; any exception
	 * yields false, and then the camera view is never faded in.
	 */
	private class AcquireCameraTask extends AsyncTask<Void, Void, Boolean> {

		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			try {
				// This runs on a background thread. If onPause comes first, mCamera is still null
				// there, and onCancelled releases this camera instead.
				mCamera = Camera.open();
				setCameraDisplayOrientation();
				success = true;
			} catch (Exception e) {}
			return success;
		}

		/**
		 * Runs on the UI thread, in place of onPostExecute, when cancel was called before the open
		 * returned.
		 */
		protected void onCancelled(Boolean success) {
			// The screen paused while the camera was opening, so it is let go at once.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}
		
		protected void onPostExecute(Boolean success) {
			if (success) {
				try {
					Camera.Parameters params = mCamera.getParameters();
					params.set("jpeg-quality", JPEG_QUALITY);
					// The JPEG format makes onPictureTaken receive compressed data that
					// BitmapFactory and BitmapRegionDecoder can read.
					params.setPictureFormat(PixelFormat.JPEG);
					// Relies on the surface having been measured by the time the open finishes. A
					// null size here throws and is swallowed below.
					Camera.Size size = getOptimalPreviewSize(params.getSupportedPreviewSizes(), 
						mCameraSurface.getMeasuredWidth(), mCameraSurface.getMeasuredHeight());
					params.setPreviewSize(size.width, size.height);	
					size = getOptimalCaptureSize(params.getSupportedPictureSizes(), 
						getResources().getDisplayMetrics().widthPixels);
					params.setPictureSize(size.width, size.height);
					
					// Parameters are applied before the display is attached and the preview
					// starts. Any failure leaves the camera held but not previewing until onPause
					// releases it.
					mCamera.setParameters(params);
					mCamera.setPreviewDisplay(mCameraSurface.getHolder());
					mCamera.startPreview();

					Animation showCamera = AnimationUtils.loadAnimation(BumpieCameraActivity.this, android.R.anim.fade_in);
					showCamera.scaleCurrentDuration(0.5f);
					mCameraViewRoot.startAnimation(showCamera);
					mCameraViewRoot.setVisibility(View.VISIBLE);
				} catch (Exception e) {} // Unable to init camera.
			}
		}
	}

	@Override
	protected void reload() {
	}

	/**
	 * The week is boxed as an Integer and is -1 when the caller sent none.
	 */
	public Hashtable<String, Object> getOmnitureParams() {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("week", mWeek);
		// Hashtable takes no null, and a caller may send no referer.
		if (mReferer != null) {
			params.put("referral", mReferer);
		}
		
		return params;
	}

	public Map<String, String> getFlurryParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("week", Integer.toString(mWeek));
		// Unlike the Hashtable above, the HashMap accepts a null referer, so the key is always
		// present.
		params.put("referral", mReferer);
		// Reports whether the overlay toggle currently has the overlay shown.
		params.put("overlay", mOverlay.getVisibility() == View.VISIBLE ? "Yes" : "No");
		return params;
	}
}
