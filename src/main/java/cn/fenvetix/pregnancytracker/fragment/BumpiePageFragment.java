/*
 * Shows either a placeholder or a gallery of bumpie photos in one container, choosing by the
 * current pregnancy week: below 4 gets the placeholder, 4 or later the gallery. Four local
 * broadcast receivers are registered in onCreate and unregistered in onDestroy. The create and
 * delete broadcasts only queue a bumpie, and onResume applies the queue to the gallery and then
 * empties it. The gallery-update and due-date broadcasts redraw at once. updateDueView re-decides
 * which child to show and hides the other, so both children can sit in the container together, and
 * mShowGallery records the last choice.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.activity.BumpieCreateActivity;
import cn.fenvetix.pregnancytracker.activity.BumpieDetailActivity;
import cn.fenvetix.pregnancytracker.activity.SettingsActivity;
import cn.fenvetix.pregnancytracker.bean.preg.Day;
import cn.fenvetix.pregnancytracker.util.Bumpie;

import java.util.LinkedList;
import java.util.List;

public class BumpiePageFragment extends BaseFragment {
    /**
     * Action name for local broadcasts that make this page refresh the gallery and re-check which
     * view the week calls for.
     */
    public static final String UPDATE_GALLERY = "BumpieActivity_update_gallery";

    private BumpieGalleryFragment mGalleryFragment;
    private Fragment placeHolderFragment;

    private int REQUEST_ACQUIRE_BUMPIE = 0;
    private int REQUEST_ACQUIRE_BUMPIE_WEEK = 0;
    /**
     * Only one pending new bumpie is kept, so a second create broadcast before onResume replaces
     * the first.
     */
    private Bumpie mPendingAddBumpie;
    /**
     * Bumpies reported deleted while the page was not resumed; onResume removes them from the
     * gallery in arrival order and then clears the list.
     */
    private List<Bumpie> mPendingDelBumpies = new LinkedList<Bumpie>();
    private boolean mShowGallery;


    private BroadcastReceiver mBumpieCreateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only stored here; the gallery receives it in onResume, once this fragment is resumed
            // again.
            mPendingAddBumpie = (Bumpie) intent.getParcelableExtra(BumpieCreateActivity.BUMPIE_RESULT_EXTRA);
        }
    };
    private BroadcastReceiver mBumpieDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bumpie delBumpie = (Bumpie) intent.getParcelableExtra(BumpieDetailActivity.EXTRA_BUMPIE);

            // Null extras are dropped, so the loop in onResume never passes null to removeBumpie.
            if(delBumpie != null){
                mPendingDelBumpies.add(delBumpie);
            }
        }
    };
    private BroadcastReceiver mPregSettingsUpdateDueDate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDueView();
        }
    };
    private BroadcastReceiver mUpdateGalleryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception from the gallery calls or fragment transactions is printed and goes no
            // further than this receiver.
            try{
                // The gallery is refreshed only if the last decision was to show it; updateDueView
                // then re-checks the week and may switch views.
                if(mShowGallery){
                    showGallery();
                    mGalleryFragment.updateTileBorders();
                }
                updateDueView();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateGalleryReceiver,
                new IntentFilter(UPDATE_GALLERY));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPregSettingsUpdateDueDate,
                new IntentFilter(SettingsActivity.EXTRA_UPDATE_DUE_DATE));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBumpieCreateReceiver,
                new IntentFilter(BumpieCreateActivity.BUMPIE_CREATE_BROADCAST));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBumpieDeleteReceiver,
                new IntentFilter(BumpieDetailActivity.BUMPIE_DELETE_BROADCAST));

        // With no current day the week counts as 2, so the placeholder is chosen; week 4 or later
        // creates the gallery right away.
        if (getCurrentWeek() < 4) {
            mShowGallery = false;
            showPlaceholder();
        } else {
            mShowGallery = true;
            showGallery();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addView(R.layout.bumpie_container_layout);
        setTitle(R.string.bumpie_title);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // mGalleryFragment is non-null here because every place that sets mShowGallery to true
        // calls showGallery first. The queued add and deletes are applied before the week is
        // pushed and the tile borders are redrawn.
        if (mShowGallery) {
            if (mPendingAddBumpie != null) {
                showNewBumpie(mPendingAddBumpie);
                mPendingAddBumpie = null;
            }

            if(mPendingDelBumpies.size() > 0){
                for(Bumpie delBumpie : mPendingDelBumpies){
                    removeBumpie(delBumpie);
                }

                mPendingDelBumpies.clear();
            }

            showGallery();
            mGalleryFragment.updateTileBorders();
        }

        // Runs on every resume, so a week that crossed 4 while the page was away swaps placeholder
        // and gallery.
        updateDueView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBumpieCreateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBumpieDeleteReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPregSettingsUpdateDueDate);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateGalleryReceiver);
    }

    @Override
    protected void reload() {
    }

    /**
     * Creates the chosen child if needed, then in one transaction hides the other child (if it was
     * ever created) and shows the chosen one. For example, at week 3 the placeholder is added if
     * absent and the gallery is hidden if it exists. The add transaction committed inside
     * showPlaceholder or showGallery is queued before this one, so the show acts on an added
     * fragment.
     */
    private void updateDueView() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (getCurrentWeek() < 4) {
            mShowGallery = false;
            showPlaceholder();

            if (mGalleryFragment != null) {
                fragmentTransaction.hide(mGalleryFragment);
            }
            fragmentTransaction.show(placeHolderFragment);
        } else {
            mShowGallery = true;
            showGallery();

            if (placeHolderFragment != null) {
                fragmentTransaction.hide(placeHolderFragment);
            }
            fragmentTransaction.show(mGalleryFragment);
        }
        // Allowing state loss lets this run from a broadcast even after the activity saved its
        // state.
        fragmentTransaction.commitAllowingStateLoss();

        if(mGalleryFragment != null)
            mGalleryFragment.updateTileBorders();
    }

    /**
     * Adds the placeholder only on the first call; later calls do nothing, and updateDueView
     * controls whether it is shown.
     */
    private void showPlaceholder() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;

        if (placeHolderFragment == null) {
            placeHolderFragment = new BumpieTooSoonFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.bumpie_container, placeHolderFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * The first call creates the gallery with the current week as an argument and adds it; later
     * calls only push the current week to the existing gallery.
     */
    private void showGallery() {
        if (mGalleryFragment == null) {
            mGalleryFragment = new BumpieGalleryFragment();

            Bundle args = new Bundle();
            args.putInt(BumpieGalleryFragment.CURR_WEEK_ARG, getCurrentWeek());
            mGalleryFragment.setArguments(args);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.bumpie_container, mGalleryFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            mGalleryFragment.setCurrentWeek(getCurrentWeek());
        }
    }

    private FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    /**
     * Week of the application's current day, or 2 when there is none, which keeps the page on the
     * placeholder.
     */
    private int getCurrentWeek() {
        Day day = application.getCurrentDay();
        return day == null ? 2 : day.getWeek();
    }

    private void showNewBumpie(Bumpie bumpie) {
        log.d("Showing bumpie for week: " + bumpie.getWeek());
        mGalleryFragment.showNewBumpie(bumpie);
    }

    private void removeBumpie(Bumpie bumpie){
        mGalleryFragment.removeBumpie(bumpie);
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are not consumed here and are left to the host.
        return false;
    }
}
