/*
 * Takes a bump photo for one pregnancy week, crops it to a square, stores it, and lets the user
 * add a note before saving it. Each onResume checks mCurrAction: in the acquire state it launches
 * BumpieCameraActivity with a fresh temp path; a successful result switches to the create state,
 * and the next onResume builds the Bumpie on a background task through the nested builder. The
 * builder writes a square JPEG, a thumbnail JPEG and a public gallery copy. Done saves the Bumpie,
 * broadcasts it locally and finishes. Pressing back while editing throws away the shot and
 * relaunches the camera, and onStop then clears the old preview.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.util.Bumpie;
import cn.fenvetix.pregnancytracker.util.BumpiePhotoPathHelper;
import cn.fenvetix.pregnancytracker.util.FileUtil;
import cn.fenvetix.pregnancytracker.util.ImageUtils;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;
import cn.fenvetix.pregnancytracker.widget.EditTextWithHint;
import cn.fenvetix.pregnancytracker.widget.FullscreenProgressDialog;
import cn.fenvetix.pregnancytracker.widget.OkDialog;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class BumpieCreateActivity extends BaseActionBarActivity {

    /**
     * Preview image; onStop clears its bitmap before the Bumpie's bitmaps are recycled, so the
     * view never draws a recycled bitmap.
     */
    private ImageView mPreviewPhotoView;
    /**
     * Chooses what onResume does: launch the camera (ACQUIRE_PHOTO) or process and edit the
     * captured photo (CREATE_BUMPIE).
     */
    private Action mCurrAction;
    /**
     * Path helper for the current attempt; its temp file is where the camera or the gallery copy
     * puts the raw photo.
     */
    private BumpiePhotoPathHelper mProcessPhoto;
    /**
     * Result intent from the camera screen, kept until the next onResume processes it.
     */
    private Intent mPhotoResult;
    /**
     * Week number from the launching intent, or -1 when the extra is absent.
     */
    private int mWeek;

    /**
     * Set when back is pressed during editing, and consumed by the next onStop.
     */
    private boolean mRetakingPhoto = false;
    /**
     * Processed result; once set, later resumes reuse it instead of decoding the photo again.
     */
    private Bumpie mBumpie;
    private String mReferer;

    public static final String BUMPIE_CREATE_BROADCAST = "bumpie-create-broadcast";
    public static final String BUMPIE_RESULT_EXTRA = "BumpieCreateActivity_result_extra";
    public static final String BUMPIE_WEEK_EXTRA = "acquire_bumpie_week_extra";
    public static final String EXTRA_REFERER = "BumpieCreateActivity_extras_Referer";
    public static final String BUMPIE_IS_PRIOR = "bumpie_is_prior_extra";

    public static int REQUEST_CODE_PHOTO = 1;
    private static final String STATE_TEMP_FILE = "bumpie_temp_file";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_PROGRESS);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bumpie_edit_layout);

        mPreviewPhotoView = (ImageView) findViewById(R.id.bumpie_image);
        // Preview and note stay hidden until editBumpie has a photo to show.
        findViewById(R.id.bumpie_preview_photo).setVisibility(View.INVISIBLE);
        findViewById(R.id.bumpie_edit_note).setVisibility(View.INVISIBLE);

        mCurrAction = Action.ACQUIRE_PHOTO;
        Intent intent = getIntent();
        mWeek = intent.getIntExtra(BUMPIE_WEEK_EXTRA, -1);
        mReferer  = intent.getStringExtra(EXTRA_REFERER);
        // A screen made again while the camera was open takes its result from the same temp file.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_TEMP_FILE) != null) {
            mProcessPhoto = new BumpiePhotoPathHelper(this, mWeek, new File(savedInstanceState.getString(STATE_TEMP_FILE)));
        }
        TextView tv = (TextView)findViewById(R.id.bumpie_camerapromo_week_label);
        tv.setText(String.format(getString(R.string.bumpie_week), mWeek));
        setTitleWithFont(getString(R.string.preview));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());

        // onActivityResult runs before onResume, so after a good capture this branch already sees
        // CREATE_BUMPIE and does not open the camera again.
        if (Action.ACQUIRE_PHOTO == mCurrAction) {
            mProcessPhoto =  new BumpiePhotoPathHelper(this, mWeek);
            startCameraActivity(mProcessPhoto);
        } else if (Action.CREATE_BUMPIE == mCurrAction) {
            handleCaptureResultIntent(mPhotoResult);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the temp path is saved; the next onCreate rebuilds the helper from it.
        if (mProcessPhoto != null) {
            outState.putString(STATE_TEMP_FILE, mProcessPhoto.getTempFile().getAbsolutePath());
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    private void handleCaptureResultIntent(Intent photoResult) {

        // Processing runs only once per shot; a second resume while editing just redraws the
        // existing Bumpie.
        if (mBumpie == null) {
            final FullscreenProgressDialog fppd = new FullscreenProgressDialog(this);

            AsyncTask<Intent, Void, Bumpie> newBumpieFromPhotoResult = new AsyncTask<Intent, Void, Bumpie>() {

                @Override
                protected void onPreExecute() {
                    fppd.show();
                }

                @Override
                protected Bumpie doInBackground(Intent... photoIntents) {
                    // The decoding, cropping and file writes in newBumpieFromPhotoResult run here,
                    // off the main thread.
                    return newBumpieFromPhotoResult(photoIntents[0]);
                }

                @Override
                protected void onPostExecute(Bumpie bumpie) {
                    // Null means the photo source was not recognised or processing threw an
                    // exception.
                    if (bumpie == null) {
                        fppd.dismiss();
                        OkDialog.newErrorDialog(BumpieCreateActivity.this, "Bumpie creation failed.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    } else {
                        mBumpie = bumpie;
                        fppd.dismiss();
                        editBumpie(mBumpie);
                    }
                }
              };

            newBumpieFromPhotoResult.execute(photoResult);
          } else {
            editBumpie(mBumpie);
          }
    }

    private void startCameraActivity(BumpiePhotoPathHelper pathHelper) {
        Intent i = new Intent(this, BumpieCameraActivity.class);
        // BumpieCameraActivity gets the absolute path of the temp file through the standard output
        // extra, together with the week and referer.
        i.putExtra(MediaStore.EXTRA_OUTPUT, pathHelper.getTempFile().getAbsolutePath());
        i.putExtra(BUMPIE_WEEK_EXTRA, mWeek);
        i.putExtra(EXTRA_REFERER, mReferer);
        startActivityForResult(i, REQUEST_CODE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling or any other non-OK result closes this screen as well, since there is no shot
        // to edit.
        if (RESULT_OK == resultCode) {
            mCurrAction = Action.CREATE_BUMPIE;
            mPhotoResult = data;
        } else {
            finish();
        }
    }

    /**
     * A gallery pick is first copied into the temp file, so gallery and camera photos both go
     * through the same processPhoto step on the same file.
     */
    private Bumpie newBumpieFromPhotoResult(Intent data) {
        if (resultIsGallery(data)) {
            try {
                copyGalleryPhoto(data.getData(), mProcessPhoto.getTempFile());
                return processPhoto(mProcessPhoto);
            } catch (Exception e) {
                log.e("Failed to copy bumpie: " + e.getMessage());
                finish();
            }
        } else if (resultIsCamera(data)) {
            return processPhoto(mProcessPhoto);
        }
        log.e("Unknown return type from camera");
        return null;
    }

    private void copyGalleryPhoto(Uri srcUri, File mDestination) throws IOException {
        FileUtil.copy(this, srcUri, mProcessPhoto.getTempFile());
    }

    private boolean resultIsCamera(Intent data) {
        return data.getStringExtra(BumpieCameraActivity.PHOTO_SOURCE).equals(BumpieCameraActivity.FROM_CAMERA);
    }

    private boolean resultIsGallery(Intent data) {
        return data.getStringExtra(BumpieCameraActivity.PHOTO_SOURCE).equals(BumpieCameraActivity.FROM_GALLERY);
    }

    private Bumpie processPhoto(BumpiePhotoPathHelper pathHelper) {
        Bumpie b = null;
        try {
            BumpieBuilder bb = new BumpieBuilder(this);
            // The week must be set before scaleCropAndSavePhotos, because that step uses it in the
            // public file name; create then builds the Bumpie from the same path helper.
            b = bb.setWeek(mWeek).scaleCropAndSavePhotos(pathHelper).create();
        } catch (Exception e) {
            log.e("Failed to create bumpie: " + e.getMessage());
            finish();
        }
        return b;
    }

    private void editBumpie(final Bumpie bumpie) {
        ImageView iv = (ImageView) findViewById(R.id.bumpie_image);

        // Shows the square image the builder produced, not the full-size temp photo.
        iv.setImageDrawable(new BitmapDrawable(getResources(), bumpie.getSquarePhoto()));
        final EditTextWithHint tv = (EditTextWithHint) findViewById(R.id.bumpie_edit_note);
        tv.setVisibility(View.VISIBLE);

        final View doneButton = findViewById(R.id.bumpie_done_button);
        findViewById(R.id.bumpie_preview_photo).setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Note and timestamp are read when Done is pressed, so the timestamp is the save
                // time, not the capture time.
                bumpie.setNote(tv.getEditText().getText().toString());
                bumpie.setTs(System.currentTimeMillis());

                onDoneClicked(bumpie);
            }
        });
    }

    private void onDoneClicked (Bumpie bumpie) {
        // The Bumpie is stored before the broadcast goes out.
        saveBumpie(bumpie);
        broadcastNewBumpie(bumpie);
        new HashMap<String, String>(1) {

            {
                put("week", Integer.toString(mBumpie.getWeek()));
            }
        };

        finish();
    }

    /**
     * LocalBroadcastManager delivers the Bumpie only to receivers registered in this app process,
     * under BUMPIE_CREATE_BROADCAST.
     */
    private void broadcastNewBumpie(Bumpie bumpie) {
        Intent bumpieBroadcast = new Intent(BUMPIE_CREATE_BROADCAST);
        bumpieBroadcast.putExtra(BUMPIE_RESULT_EXTRA, bumpie);
        LocalBroadcastManager.getInstance(this).sendBroadcast(bumpieBroadcast);
    }

    private void saveBumpie(Bumpie bumpie) {
        SharedPreferencesUtil.getInstance().addBumpie(bumpie);
    }

    private enum Action {
        ACQUIRE_PHOTO,
        CREATE_BUMPIE
    }

    @Override
    public void onBackPressed() {
        // Back while the camera flow is pending discards the temp file and leaves; back while
        // editing starts a new shot for the same week instead.
        if (Action.ACQUIRE_PHOTO == mCurrAction) {
                mProcessPhoto.cleanup();
                finish();
        } else if (Action.CREATE_BUMPIE == mCurrAction) {
                mRetakingPhoto = true;
                mCurrAction = Action.ACQUIRE_PHOTO;
                mProcessPhoto.cleanup();
                mProcessPhoto =  new BumpiePhotoPathHelper(this, mWeek);
                startCameraActivity(mProcessPhoto);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The old preview and its bitmaps are dropped only once the camera screen has covered this
        // one after a retake, and the flag makes this happen once.
        if (mRetakingPhoto && mBumpie != null) {
            mRetakingPhoto = false;

            mPreviewPhotoView.setImageBitmap(null);
            mBumpie.recycleBitmaps();
            mBumpie = null;
            findViewById(R.id.bumpie_preview_photo).setVisibility(View.INVISIBLE);
            findViewById(R.id.bumpie_edit_note).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finds the largest power-of-two sample size that keeps both halved dimensions above the
     * request. For example, 4000x3000 with a request of 1000x1000 gives halves 2000 and 1500; the
     * loop doubles to 2, then stops because 1500/2=750 is not above 1000, so it returns 2.
     */
    public static int calculateInSampleSize(
                BitmapFactory.Options opts, int reqWidth, int reqHeight) {
            // Raw height and width of image
            final int height = opts.outHeight;
            final int width = opts.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }

    /**
     * Turns the raw temp photo into square and thumbnail JPEGs plus a gallery copy, then builds
     * the Bumpie from the helper's paths.
     */
    private static class BumpieBuilder {
        private static final String BUMPIES_PUBLIC_DIR = "Bumpies";

        private BumpiePhotoPathHelper mPathHelper;

        private int mWeek;
        private Context mCtxt;
        private File mPhotoDir;

        public BumpieBuilder(Context ctxt) {
            mCtxt = ctxt;
            // The gallery copy goes under the shared Pictures directory on external storage.
            mPhotoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }

        public BumpieBuilder setWeek(int week) {
            mWeek = week;
            return this;
        }

        public BumpieBuilder scaleCropAndSavePhotos(BumpiePhotoPathHelper pathHelper) throws IOException {
            mPathHelper = pathHelper;
            System.gc();

            // Rotation is read from the file before decoding, and applied only after cropping, so
            // the crop rectangle uses the raw image's coordinates.
            int rot = ImageUtils.getRotationInDegrees(pathHelper.getTempFile().getAbsolutePath());
            BitmapFactory.Options tmpOpts = new BitmapFactory.Options();
            BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
            decodeOpts.inSampleSize = 1;
            // This first pass reads only the image size, so no pixels are allocated.
            tmpOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathHelper.getTempFile().getAbsolutePath(), tmpOpts);
            int minDim = Math.min(tmpOpts.outHeight, tmpOpts.outWidth) / decodeOpts.inSampleSize;
            // Doubles the sample size until the short side is at most 1920 px. For example, a
            // 4000x3000 photo goes 3000 to 1500, giving inSampleSize 2.
            while (minDim > 120*16) {
                decodeOpts.inSampleSize *= 2;
                minDim = Math.min(tmpOpts.outHeight, tmpOpts.outWidth) / decodeOpts.inSampleSize;
            }

            int top = 0;
            int left = 0;
            int right = tmpOpts.outWidth;
            int bottom = tmpOpts.outHeight;
            // Centre crop: half of the difference between the sides is trimmed from each end of
            // the long side. For example, for 4000x3000 this gives 500, so left=500 and
            // right=3500, a 3000x3000 region that decodes to 1500x1500 at sample size 2.
            int redundantArea = Math.abs(tmpOpts.outWidth - tmpOpts.outHeight)/2;
            if (tmpOpts.outWidth > tmpOpts.outHeight) {
                left += redundantArea;
                right -= redundantArea;
            } else {
                top += redundantArea;
                bottom -= redundantArea;
            }

            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(pathHelper.getTempFile().getAbsolutePath(), false);
            Bitmap sqBitmap = decoder.decodeRegion(new Rect(left, top, right, bottom), decodeOpts);
            decoder.recycle();
            int TARGET_NORMAL_SIZE = 960;
            sqBitmap = ImageUtils.scaleMin(sqBitmap, TARGET_NORMAL_SIZE, true); // Scale the bumpie to TARGET_NORMAL_SIZE.
            sqBitmap = ImageUtils.rotateIfNecessary(sqBitmap, rot, true); // Rotate the bumpie if necessary.

            // Square JPEG at quality 80, written to the app's private storage.
            saveContent(mCtxt, sqBitmap, pathHelper.getSquareFile());
            System.gc();

            File bumpiesDir = new File(mPhotoDir, BUMPIES_PUBLIC_DIR);

            // If the public folder can't be made, the gallery copy is skipped and the private
            // files are still written.
            if (bumpiesDir.exists() || bumpiesDir.mkdir()) {
               // One file name per week, so a later shot for the same week overwrites the earlier
               // gallery copy.
               File bumpieFile = new File(bumpiesDir, "bumpie_week_" + mWeek + ".jpg");
               FileOutputStream fos = new FileOutputStream(bumpieFile);

               sqBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
               fos.close();

               // Media scan makes the new file show up in gallery apps.
               MediaScannerConnection.scanFile(mCtxt, new String[] { bumpieFile.getPath() }, null, null);
            }

            int TARGET_THUMB_SIZE = 200;
            // The thumbnail is made from the already rotated square, so it needs no rotation of
            // its own.
            Bitmap thumbBitmap = ImageUtils.scaleMin(sqBitmap, TARGET_THUMB_SIZE, true);
            saveContent(mCtxt, thumbBitmap, pathHelper.getThumbFile());

            sqBitmap.recycle();
            System.gc();
            thumbBitmap.recycle();
            System.gc();

            return this;
        }

        private static void saveContent(Context ctxt, Bitmap bitmap, File file) throws IOException {
            // openFileOutput uses only the file name, so the file always lands in the app's
            // private files directory, whatever parent directory the helper's File has.
            FileOutputStream fos = ctxt.openFileOutput(file.getName(), Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
        }

        public Bumpie create() {

            // The Bumpie refers to files through mPathHelper, so create must follow
            // scaleCropAndSavePhotos; before that mPathHelper is null.
            return Bumpie.factory(mWeek, mPathHelper);
        }
    }

}
