/*
 * Hosts two tabs, today and knowledge, as child fragments added to one container in the activity's
 * fragment manager. It switches between them with show and hide, so each keeps its state. Two
 * image buttons pick the tab, and the active one is marked with setActivated. Every switch records
 * a page view for the tab being shown.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {
	private ToadayFragment mToadayFragment;
	private KnowledgeFragment mKnowledgeFragment;
	/**
	 * Both this array and mImgButtons are indexed by the TAB_ constants.
	 */
	private Fragment[] mFragments;
	private ImageView[] mImgButtons;

	/**
	 * TAB_MAX is the tab count and the size of both arrays; a new tab needs an index below it and
	 * entries in init and initImgBtn.
	 */
	private final int TAB_TODAY = 0, TAB_KNOWLEDGE = 1, TAB_MAX = 2;
	private int currentTab = TAB_TODAY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_page, null);
		init(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void init(View v) {
		mToadayFragment = new ToadayFragment();
		mKnowledgeFragment = new KnowledgeFragment();
		mFragments = new Fragment[TAB_MAX];
		mFragments[TAB_TODAY] = mToadayFragment;
		mFragments[TAB_KNOWLEDGE] = mKnowledgeFragment;
		FragmentTransaction ft = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// Tags are "home" plus the index, "home0" for today and "home1" for knowledge. Any
		// fragment with the same tag is removed in the same transaction that adds the new one.
		for (int i = 0; i < TAB_MAX; i++) {
			// Tabs left from an earlier view of this page give way to the new ones.
			Fragment restored = getActivity().getSupportFragmentManager().findFragmentByTag("home" + i);
			if (restored != null) {
				ft.remove(restored);
			}
			ft.add(R.id.home_tab_content, mFragments[i], "home" + i);
		}
		ft.commitAllowingStateLoss();
		initImgBtn(v);
		// Index 0 is TAB_TODAY. This second transaction is committed after the add, so hide and
		// show act on added fragments.
		switchTab(0);
	}

	private void initImgBtn(View v) {
		ImageView imgToday = (ImageView) v.findViewById(R.id.img_today);
		ImageView imgKnowledge = (ImageView) v.findViewById(R.id.img_knowledge);
		mImgButtons = new ImageView[TAB_MAX];
		mImgButtons[TAB_TODAY] = imgToday;
		mImgButtons[TAB_KNOWLEDGE] = imgKnowledge;
		for (int i = 0; i < TAB_MAX; i++)
			mImgButtons[i].setOnClickListener(this);
	}
	
	/**
	 * The knowledge tab reports "Hot Tags Page"; any other tab, which means today, reports
	 * "Calendar Page".
	 */
	public void tracking() {
		if (TAB_KNOWLEDGE == currentTab)
			TrackingHelper.getInstance().trackOmniturePageView("Hot Tags Page");
		else
			TrackingHelper.getInstance().trackOmniturePageView("Calendar Page");
	}

	private void switchTab(int item) {
		FragmentTransaction ft = getActivity()
				.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TAB_MAX; i++) {
			if (item == i) {
				// currentTab is set before tracking() so the page view names the tab now shown.
				currentTab = i;
				ft.show(mFragments[i]);
				tracking();
				mImgButtons[i].setActivated(true);
			} else {
				ft.hide(mFragments[i]);
				mImgButtons[i].setActivated(false);
			}
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_today:
			switchTab(TAB_TODAY);
			break;
		case R.id.img_knowledge:
			switchTab(TAB_KNOWLEDGE);
			break;
		// Clicks from other views are ignored.
		default:
			break;
		}
	}

	@Override
	protected void reload() {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
