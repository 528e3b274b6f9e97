/*
 * Shows one Bumpie: its square photo loaded from a file with Picasso, a week banner and its note.
 * The Bumpie comes from the arguments set by newInstance, or from the saved state after
 * recreation, and onSaveInstanceState writes it back under the same key. While the view exists, a
 * local broadcast receiver listens for edit broadcasts from BumpieEditActivity and swaps in the
 * edited Bumpie and its note when the week matches. The receiver is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.activity.BumpieEditActivity;
import cn.fenvetix.pregnancytracker.util.Bumpie;

import com.squareup.picasso.Picasso;

import java.io.File;

public class BumpieDetailFragment extends BaseFragment {
	protected static final String EXTRA_BUMPIE = "BumpieDetailFragment_extras_Bumpie";

	private TextView mNoteView;
	private Bumpie mBumpie;
	private LocalBroadcastManager mBroadcastManager;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bumpie updatedBumpie = intent
					.getParcelableExtra(BumpieEditActivity.EXTRA_BUMPIE);
			// Matched by week only; broadcasts for any other week leave this page unchanged.
			if (mBumpie.getWeek() == updatedBumpie.getWeek()) {
				mBumpie = updatedBumpie;
				mNoteView.setText(mBumpie.getNote());
			}
		}
	};

	private String mWeekLabelFormat;

	public static BumpieDetailFragment newInstance(Bumpie bumpie) {
		BumpieDetailFragment fragment = new BumpieDetailFragment();

		Bundle args = new Bundle();
		args.putParcelable(EXTRA_BUMPIE, bumpie);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWeekLabelFormat = this.getString(R.string.bumpie_week_banner);

		// Saved state wins over the arguments, so a Bumpie replaced by an edit broadcast survives
		// recreation instead of reverting to the one passed to newInstance.
		Bundle args = savedInstanceState == null ? getArguments()
				: savedInstanceState;
		if (args != null) {
			mBumpie = args.getParcelable(EXTRA_BUMPIE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(EXTRA_BUMPIE, mBumpie);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bumpie_detail_page, container,
				false);

		ImageView image = (ImageView) view.findViewById(R.id.bumpie_image);

		TextView week = (TextView) view
				.findViewById(R.id.bumpie_camerapromo_week_label);

		mNoteView = (TextView) view.findViewById(R.id.bumpie_note);

		// onCreateView needs mBumpie to be set, so the fragment must be created with a Bumpie; if
		// the photo file is missing, the ImageView keeps its layout default.
		File imgFile = new File(mBumpie.getSquarePhotoPath());
		if (imgFile.exists()) {
			// skipMemoryCache makes Picasso neither read nor store this image in its memory cache,
			// so the file is decoded fresh each time; RGB_565 uses 2 bytes per pixel instead of 4,
			// e.g. about 2 MB instead of 4 MB for a 1000x1000 photo.
			Picasso.with(image.getContext()).load(imgFile).skipMemoryCache()
					.config(Bitmap.Config.RGB_565).into(image);
		}

		// The banner resource must accept one integer argument, e.g. week 12 filled into the
		// format.
		week.setText(String.format(mWeekLabelFormat, mBumpie.getWeek()));
		mNoteView.setText(mBumpie.getNote());

		// Takes the context from container, so this relies on the fragment being added to a parent
		// view.
		Context context = container.getContext();
		mBroadcastManager = LocalBroadcastManager.getInstance(context);
		mBroadcastManager.registerReceiver(mReceiver, new IntentFilter(
				BumpieEditActivity.BUMPIE_EDIT_BROADCAST));

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Pairs with the registration in onCreateView, so each created view holds exactly one
		// registration.
		mBroadcastManager.unregisterReceiver(mReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public Bumpie getBumpie() {
		return mBumpie;
	}

	@Override
	protected void reload() {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
