/*
 * Shows the user's bump photos, up to the current pregnancy week, in a swipeable pager with one
 * fragment per photo, and lets the user share, edit or delete the photo on screen. Both onCreate
 * and updateBumpies load the stored bumpies, keep those at or before the current week, sort them,
 * build a new adapter and jump to the page whose week matches the week passed in the intent. Edits
 * are made in BumpieEditActivity, and its local broadcast makes this activity reload. Deleting
 * removes the entry from storage and disk and sends a local broadcast of its own. Sharing draws
 * the page's flag view onto the square photo in a background task and hands the saved JPEG to a
 * send intent.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.fragment.BumpieDetailFragment;
import cn.fenvetix.pregnancytracker.util.Bumpie;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;
import cn.fenvetix.pregnancytracker.widget.FullscreenProgressDialog;
import cn.fenvetix.pregnancytracker.widget.OkDialog;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The activity listens to its own pager's page changes, and of the three callbacks only
 * onPageSelected has a body.
 */
public class BumpieDetailActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener {

    /**
     * Key under which the removed Bumpie travels in the delete broadcast.
     */
    public static final String EXTRA_BUMPIE = "BumpieDetailActivity_extras_Bumpie";
    /**
     * Int extra naming the week whose page opens first; when it is absent the value is 0.
     */
    public static final String EXTRA_WEEK = "BumpieDetailActivity_extras_Week";
    /**
     * Action of the local broadcast sent after a deletion.
     */
    public static final String BUMPIE_DELETE_BROADCAST = "bumpie-delete-broadcast";

    private BumpieDetailAdapter mAdapter;
    private ViewPager mPager;
    /**
     * Set only from the intent in onCreate and never reassigned. It picks the starting page on
     * create and on every reload, and it is the week reported in the tracking parameters.
     */
    private int mSelectedWeek;
    private FullscreenProgressDialog shareProgressDialog;
    /**
     * The most recent share task, or null before the first share; onPause and the progress
     * dialog's cancel both cancel it.
     */
    private AsyncShareCreator shareCreator = null;
    private View mOverlay;
    private MPTApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bumpie_detail_pager);
        setTitleWithFont(getTitle());
        mPager = (ViewPager) findViewById(R.id.pager);
        mOverlay = findViewById(R.id.pager_overlay);

        Intent intent = getIntent();
        application = (MPTApplication) getApplication();

        int currWeek = application.getCurrentDay().getWeek();

        List<Bumpie> bumpies = new ArrayList<Bumpie>(37);

        for (Bumpie b : SharedPreferencesUtil.getInstance().getBumpies()) {
            // Photos tagged with a later week are hidden. For example, with currWeek 20, a week-21
            // bumpie is left out of the pager.
            if (b.getWeek() <= currWeek) {
                bumpies.add(b);
            }
        }
        // Sorting uses Bumpie's natural ordering, and page indexes follow that order.
        Collections.sort(bumpies);
        mSelectedWeek = intent.getIntExtra(EXTRA_WEEK, 0);
        mPager.setOnPageChangeListener(this);
        mPager.setAdapter(mAdapter = new BumpieDetailAdapter(getSupportFragmentManager(), bumpies));
        //8 dp
        float density  = getResources().getDisplayMetrics().density;
        // The 8 dp gap is converted to pixels. On a screen with density 2.0 that is
        // Math.round(16.0) = 16 px between pages.
        mPager.setPageMargin(Math.round(8.0f*density));

        // Finds the first page whose week equals mSelectedWeek; -1 means there is no match.
        int initPosition = -1;
        for (int index = 0; index < bumpies.size(); index++){
            if (bumpies.get(index).getWeek() == mSelectedWeek) {
                initPosition = index;
                break;
            }
        }
        // With no match, the pager stays on page 0.
        if (initPosition != -1) {
            mPager.setCurrentItem(initPosition);
        }
        // The receiver stays registered until onDestroy, so an edit saved while this activity is
        // stopped still rebuilds the pager.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(BumpieEditActivity.BUMPIE_EDIT_BROADCAST));
    }

    @Override
    protected void onStart() {
        super.onStart();
        TrackingHelper.getInstance().trackOmniturePageView("Hot Tag Article List Page");

        //comscore
        TrackingHelper.getInstance().comscoreEnterForeground();
        TrackingHelper.getInstance().trackStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        //comscore
        TrackingHelper.getInstance().comscoreExitForeground();
        TrackingHelper.getInstance().trackStopSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * The broadcast's extra is ignored; any edit broadcast triggers a full reload from storage.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBumpies();
        }
    };

    /**
     * Repeats onCreate's load, filter and sort, then installs a new adapter instead of updating
     * the old one, so every page is rebuilt from stored data. Afterwards it returns to the page
     * for mSelectedWeek, not to the page that was showing before the edit.
     */
    private void updateBumpies() {
        int currWeek = application.getCurrentDay().getWeek();

        List<Bumpie> bumpies = new ArrayList<Bumpie>(37);

        for (Bumpie b : SharedPreferencesUtil.getInstance().getBumpies()) {
            if (b.getWeek() <= currWeek) {
                bumpies.add(b);
            }
        }
        Collections.sort(bumpies);
        mPager.setAdapter(mAdapter = new BumpieDetailAdapter(getSupportFragmentManager(), bumpies));

        int initPosition = -1;
        for (int index = 0; index < bumpies.size(); index++){
            if (bumpies.get(index).getWeek() == mSelectedWeek) {
                initPosition = index;
                break;
            }
        }
        if (initPosition != -1) {
            mPager.setCurrentItem(initPosition);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.bumpie_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the three items handled here; any other item is passed to the superclass,
        // and its answer is returned.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                shareCurrentBumpie();
                break;
            case R.id.menu_item_edit:
                Intent intent = new Intent(this, BumpieEditActivity.class);
                // Hands the editor the Bumpie on the visible page. The editor's done broadcast
                // then brings the saved note back through mReceiver.
                intent.putExtra(BumpieEditActivity.EXTRA_BUMPIE, mAdapter.getBumpie(mPager.getCurrentItem()));
                startActivity(intent);
                break;
            case R.id.menu_item_delete:
                // Deletion runs only when the user confirms. The negative button has no listener,
                // so it just dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.bumpie_delete_confirm_title)
                        .setMessage(R.string.bumpie_delete_confirm_message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteCurrentBumpie();
                            }

                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * cancel(false) does not interrupt the background thread. doInBackground checks isCancelled
     * only after the JPEG is written, so a cancel during decoding or writing still saves the file
     * but skips the share chooser.
     */
    protected void onPause() {
        super.onPause();
        if (shareCreator != null) {
            shareCreator.cancel(false);
        }
    }

    /**
     * Tracking parameters for the week given in the intent, stored as an Integer.
     */
    public Hashtable<String, Object> getOmnitureParams() {
        Hashtable<String,Object> omnitureParams = new Hashtable<String, Object>();
        omnitureParams.put("week", mSelectedWeek);
        return omnitureParams;
    }

    /**
     * The same week, stored as a string.
     */
    public Map<String, String> getFlurryParams() {
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("week", Integer.toString(mSelectedWeek));
        return flurryParams;
    }

    /**
     * The spinner is shown before the work starts, and cancelling it cancels the task. The flag
     * image comes from the drawing cache of the visible fragment's flag view.
     * getRegisteredFragment returns a fragment only for a page the adapter has instantiated and
     * not yet destroyed.
     */
    private void shareCurrentBumpie() {
        shareProgressDialog = new FullscreenProgressDialog(this);
        shareProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                shareCreator.cancel(false);
            }
        });
        shareProgressDialog.show();

        Fragment f = mAdapter.getRegisteredFragment(mPager.getCurrentItem());
        View flagView = f.getView().findViewById(R.id.bumpie_detail_flag);
        // Turning the cache on makes getDrawingCache return a bitmap snapshot of the flag view as
        // drawn.
        flagView.setDrawingCacheEnabled(true);
        Bitmap flagBitmap = flagView.getDrawingCache();
        Bumpie bumpie = mAdapter.getBumpie(mPager.getCurrentItem());
        shareCreator = new AsyncShareCreator(flagBitmap, bumpie.getSquarePhotoPath(), this, shareProgressDialog, bumpie);
        shareCreator.execute();
    }

    /**
     * Removes the Bumpie from the adapter's own list, so that list is mutated and then reused for
     * the new adapter. Next it deletes the entry from storage by week, deletes both photo files
     * (the results of delete are ignored) and broadcasts the removed Bumpie.
     */
    private void deleteCurrentBumpie() {
        int position = mPager.getCurrentItem();
        List<Bumpie> bumpies = mAdapter.getBumpies();

        Bumpie bumpie = bumpies.remove(position);
        SharedPreferencesUtil.getInstance().deleteBumpie(bumpie.getWeek());

        new File(bumpie.getSquarePhotoPath()).delete();
        new File(bumpie.getThumbPhotoPath()).delete();

        Intent intent = new Intent(BUMPIE_DELETE_BROADCAST);
        intent.putExtra(EXTRA_BUMPIE, bumpie);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (bumpies.size() > 0) {
            mPager.setAdapter(mAdapter = new BumpieDetailAdapter(getSupportFragmentManager(), bumpies));
            // Deleting the last page moves back one page. For example, with 3 bumpies at position
            // 2, 2 remain, 2 >= 2 holds, and page 1 is shown. Otherwise the same index now holds
            // the bumpie that followed.
            mPager.setCurrentItem(position >= bumpies.size() ? position - 1 : position, false);
            mOverlay.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        }
        else {
            // With no bumpies left there is nothing to show, so the activity closes.
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        final Bumpie bumpie = mAdapter.getBumpie(position);
        if (bumpie.getWeek() != mSelectedWeek) {
            new HashMap<String, String>() {{
                put("week", Integer.toString(bumpie.getWeek()));
            }};
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * A state-keeping pager adapter that also records which fragment is live at each position, so
     * the activity can reach the visible page's views.
     */
    private static class BumpieDetailAdapter extends FragmentStatePagerAdapter {

        private List<Bumpie> mBumpies;

        /**
         * Filled in instantiateItem and cleared in destroyItem, so it holds only fragments that
         * are currently attached.
         */
        private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public BumpieDetailAdapter(FragmentManager fm, List<Bumpie> bumpieList) {
            super(fm);
            // Keeps the caller's list itself; deleteCurrentBumpie relies on this when it edits the
            // list returned by getBumpies.
            mBumpies = bumpieList;
        }

        @Override
        public Fragment getItem(int position) {
            return BumpieDetailFragment.newInstance(mBumpies.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public int getCount() {
            return mBumpies.size();
        }

        public Bumpie getBumpie(int location) {
            return mBumpies.get(location);
        }

        public List<Bumpie> getBumpies() {
            return mBumpies;
        }

        @Override
        public int getItemPosition(Object object) {
            // Maps a page fragment back to its bumpie's index using indexOf, which relies on
            // Bumpie.equals. A bumpie no longer in the list gives POSITION_NONE, so the pager
            // drops that page when it rechecks its items.
            Bumpie bumpie = ((BumpieDetailFragment)object).getBumpie();
            int index = mBumpies.indexOf(bumpie);
            return index == -1 ? POSITION_NONE : index;
        }
    }

    /**
     * A static nested class, so it reaches the activity only through the context and dialog passed
     * in. doInBackground decodes the photo, draws the flag, writes a JPEG, scans it and starts the
     * share. Each failure calls publishProgress so that the error dialog appears on the UI thread.
     * Finishing or being cancelled dismisses the spinner.
     */
    private static class AsyncShareCreator extends AsyncTask<Object, Void, Void> {
        private WeakReference<Context> mWeakContext;
        /**
         * Subfolder created under the public Pictures directory.
         */
        private final static String BUMPIES_SHARE_DIR = "BumpieShares";
        private String mPath;
        private Bitmap mFlagBitmap;
        private final Bumpie mBumpie;
        private Context mContext;
        private WeakReference<Dialog> mDialogBar;

        private AsyncShareCreator(Bitmap flagBitmap, String path, Context context, Dialog dialog, Bumpie bumpie) {
            super();
            mFlagBitmap = flagBitmap;
            mPath = path;
            mContext = context;
            mWeakContext = new WeakReference<Context>(context);
            mDialogBar = new WeakReference<Dialog>(dialog);
            mBumpie = bumpie;
        }

        @Override
        protected Void doInBackground(Object... objects) {
            // Once the weakly held context is gone, no work is done and the task just completes.
            final Context context = mWeakContext.get();
            if (context != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bitmap must be mutable to back a Canvas; decoding without inMutable gives an
                // immutable bitmap that cannot be drawn on.
                options.inMutable = true;
                Bitmap bumpieBitmap = BitmapFactory.decodeFile(mPath, options);
                // decodeFile returns null when the file is missing or cannot be decoded, and that
                // case is reported as a failure.
                if (bumpieBitmap == null) {
                    publishProgress();
                }
                else {
                    Canvas canvas = new Canvas(bumpieBitmap);
                    // The flag sits against the right edge and is raised by the bottom margin,
                    // which getDimension gives in pixels. For example, a 1000x1000 photo with a
                    // 200x80 flag and a 24 px margin puts the flag at x 800 and y 1000 - (80 + 24)
                    // = 896.
                    canvas.drawBitmap(mFlagBitmap, canvas.getWidth() - mFlagBitmap.getWidth(),
                            canvas.getHeight() - (mFlagBitmap.getHeight() +
                                    context.getResources().getDimension(R.dimen.bumpie_flag_margin_bottom)), new Paint());

                    File photosDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    try {
                        File tmpDir = new File(photosDir, BUMPIES_SHARE_DIR);
                        // The check fails only when the folder does not exist and mkdir cannot
                        // create it; mkdir makes just this last level.
                        if ((!tmpDir.exists() && !tmpDir.mkdir())){
                            publishProgress();
                            return null;
                        }

                        // The name depends only on the week, so sharing the same week again
                        // overwrites the earlier file.
                        File photo = new File(tmpDir, "bumpie_share_week_"  + mBumpie.getWeek() + ".jpg");
                        FileOutputStream out = new FileOutputStream(photo);

                        bumpieBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                        // Registers the saved file with the media scanner so that galleries can
                        // list it; no MIME type or callback is passed.
                        MediaScannerConnection.scanFile(context, new String[]{photo.getPath()}, null, null);
                        if (isCancelled()) {
                            return null;
                        }

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
                        // The share text is the title format string filled in with the week
                        // number.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(mContext.getString(R.string.bumpie_share_title), mBumpie.getWeek()));
                        context.startActivity(shareIntent);
                    }
                    catch (IOException error) {
                        log.e(error);
                        publishProgress();
                    }
                    finally {
                        // Runs on every path out of the try, including the early return after a
                        // failed mkdir, so the decoded pixels are always released.
                        bumpieBitmap.recycle();
                    }
                }
            }
            return null;
        }

        /**
         * The only progress published is a failure, shown here on the UI thread.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            // If the context has been collected by the time this runs on the UI thread, no dialog
            // is shown.
            final Context context = mWeakContext.get();
            if (context != null) {
                final Dialog errorDialog = OkDialog.newDialog(context, context.getString(R.string.error_bumpie_share_message), null);
                errorDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs after a normal completion, including one that already reported an error.
            super.onPostExecute(result);
            hideSpinner();
        }

        @Override
        protected void onCancelled(Void result) {
            hideSpinner();
        }

        private void hideSpinner() {
            Dialog d = mDialogBar.get();
            // Skips a dialog that is already gone or was already dismissed, for example by the
            // user cancelling it.
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }
    }
}
