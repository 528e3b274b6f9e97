/*
 * Shows a horizontal Gallery of days above a ViewPager of day pages, both filled from the
 * application's day list, and keeps the two on the same index. A gallery selection moves the
 * pager, and a page swipe moves the gallery; either move rewrites the date tip. Two side "go
 * today" buttons appear when the selected day lies on either side of the current day, and they
 * jump the gallery back to it. A local broadcast, registered in init and removed in onDestroy,
 * rebuilds both adapters when the due date changes. previousPosition remembers the last selected
 * gallery index so its selected flag can be cleared.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.activity.SettingsActivity;
import cn.fenvetix.pregnancytracker.adapter.DayGalleryAdapter;
import cn.fenvetix.pregnancytracker.adapter.DayPagerAdapter;
import cn.fenvetix.pregnancytracker.bean.preg.Day;
import cn.fenvetix.pregnancytracker.intrface.ITodayScrollViewListener;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;

import org.joda.time.DateTime;

public class ToadayFragment extends BaseFragment implements ITodayScrollViewListener  {
	
	private View rootView;
	
	private Gallery				mGallery;
	private DayGalleryAdapter 	dayGalleryAdapter;
	private DayPagerAdapter 	dayPagePAdapter;
	private ViewPager 			contentViewPager;
	/**
	 * Index of the gallery item whose Day is flagged selected. It starts at today's position and
	 * is replaced at the end of each gallerySelected call.
	 */
	private int 				previousPosition;
	private TextView			tvDateTip;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with a null parent, so no layout params from the container are applied to the
		// root view.
		rootView = inflater.inflate(R.layout.today, null);
		init();
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Tracking is started here and stopped in onPause, so each visible period of the fragment
		// is one session.
		TrackingHelper.getInstance().comscoreEnterForeground();
		TrackingHelper.getInstance().trackStartSession(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TrackingHelper.getInstance().comscoreExitForeground();
		TrackingHelper.getInstance().trackStopSession(getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in init, so due-date updates no longer reach this
		// fragment once it is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPregSettingsUpdateDueDate);
	}
	
	private void init() {
		// Registered before any widget is set up, so a due-date broadcast triggers the rebuild in
		// mPregSettingsUpdateDueDate.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPregSettingsUpdateDueDate, new IntentFilter(SettingsActivity.EXTRA_UPDATE_DUE_DATE));
		tvDateTip = (TextView) rootView.findViewById(R.id.tv_date_tip);
		mGallery = (Gallery) rootView.findViewById(R.id.gallery);
		contentViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		
		// The adapters must exist before initTimeGallery attaches this one and before initGoToday
		// reads its imgWidth.
		dayGalleryAdapter = new DayGalleryAdapter(getActivity(), application.getDayList());
		
		dayPagePAdapter = new DayPagerAdapter(getFragmentManager());
		previousPosition = application.getDaysInfo().getTodayPos();
		
		initTimeGallery(previousPosition);
		
		initViewPage(application.getCurrentDay());
		
		initGoToday();
				
	}
	
	private void initGoToday() {
		final View leftView = rootView.findViewById(R.id.layout_left_go_today);
		final View rightView = rootView.findViewById(R.id.layout_right_go_today);
		
		ImageView leftImg = (ImageView) leftView.findViewById(R.id.img_day);
		TextView leftTv = (TextView) leftView.findViewById(R.id.tv_day);
		
		ImageView rightImg = (ImageView) rightView.findViewById(R.id.img_day);
		TextView rightTv = (TextView) rightView.findViewById(R.id.tv_day);
		
		// One LayoutParams object, with the width of a gallery item image, is shared by both arrow
		// images so the buttons match the day cells.
		ViewGroup.LayoutParams lp = leftImg.getLayoutParams();
		lp.width = dayGalleryAdapter.imgWidth;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		leftImg.setLayoutParams(lp);
		rightImg.setLayoutParams(lp);
		
		leftImg.setImageResource(R.drawable.icon_back_today);
		rightImg.setImageResource(R.drawable.icon_back_today);
		
		leftTv.setText(R.string.go_today);
		rightTv.setText(R.string.go_today);
		
		leftTv.setTextColor(this.getResources().getColor(R.color.day_blue_txt));
		rightTv.setTextColor(this.getResources().getColor(R.color.day_blue_txt));
		
		leftView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Jumps to the current day. The gallery's item-selected callback then moves the
				// pager and the tip through gallerySelected, and both buttons are hidden because
				// the selection becomes today.
				mGallery.setSelection(application.getCurrentDay().getPosition());
				leftView.setVisibility(View.GONE);
				rightView.setVisibility(View.GONE);
			}
		});
		
		rightView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The right button reuses the left button's handler.
				leftView.performClick();
			}
		});
		
		// Both start hidden because the gallery opens on today's position.
		leftView.setVisibility(View.GONE);
		rightView.setVisibility(View.GONE);
	}
	
	private void showGoTodayBtn(Day day) {
		Day currDay = application.getCurrentDay();
		final View leftView = rootView.findViewById(R.id.layout_left_go_today);
		final View rightView = rootView.findViewById(R.id.layout_right_go_today);
		
		// Compares list positions. With the current day at 100 and the selected day at 90, the
		// right button shows; at 110 the left one shows; at 100 both are hidden.
		if (currDay.getPosition() > day.getPosition()) {
			rightView.setVisibility(View.VISIBLE);
			leftView.setVisibility(View.GONE);
		} else if (currDay.getPosition() < day.getPosition()) {
			leftView.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.GONE);
		} else {
			leftView.setVisibility(View.GONE);
			rightView.setVisibility(View.GONE);
		}
	}
	
	private void initTimeGallery(int pos) {
		mGallery.setAdapter(dayGalleryAdapter);
		// Selection callbacks are held back while a fling runs, so the pager and the tip update
		// only once the gallery settles on its final item.
		mGallery.setCallbackDuringFling(false);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						gallerySelected(position);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		mGallery.setSelection(pos);
		
		initGoToday();
	}
	
	private void gallerySelected(int position) {
		// The old flag is cleared before the new one is set. When position equals
		// previousPosition, the item therefore ends up selected. notifyDataSetChanged redraws the
		// highlight.
		dayGalleryAdapter.dayList.get(previousPosition).setSelected(false);
		dayGalleryAdapter.dayList.get(position).setSelected(true);
		dayGalleryAdapter.notifyDataSetChanged();
		updateViewPage(position);
		showGoTodayBtn(dayGalleryAdapter.dayList.get(position));
		// Stored last, so the next selection clears this item.
		previousPosition = position;
	}

	private void updateDateTip(Day day) {
		String tip;
		DateTime dueDate = application.getDueDate();
		// Month and day are not zero-padded, so single-digit values print as one digit.
		String date = dueDate.getYear() + "-" + dueDate.getMonthOfYear() + "-" + dueDate.getDayOfMonth();
		// Picks one of three texts. Below 280 with a week up to 39, the tip has week, day, days
		// left and due date; for example, position 200 gives 280 - 200 - 14 = 66 days. Below 280
		// with a week above 39, it has week and day only. At 280 or more, it shows the week minus
		// 41 and the day.
		if (day.getPosition() < 280) {
			if (day.getWeek() > 39) {
				String format = "孕%d周 第%d天";
				tip = String.format(format, day.getWeek(), day.getDayOfWeek());
			} else {
				String format = "孕%d周 第%d天 距分娩%d天 预产期%s";
				tip = String.format(format, day.getWeek(), day.getDayOfWeek(), 280 - day.getPosition() - 14, date);
			}
		} else {
			String format = "坐月子%d周 第%d天";
			tip = String.format(format, day.getWeek() - 41, day.getDayOfWeek());
		}
		
		tvDateTip.setText(tip);
	}
	
	private void initViewPagerListener() {
		// Swipes feed back into the gallery through updateGallery, which also rewrites the tip.
		contentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				updateGallery(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	private void initViewPage(Day day) {
		initViewPagerListener();
		// Gets the application's day list, as the gallery adapter did, so page index and gallery
		// index refer to the same Day.
		dayPagePAdapter.dayList = application.getDayList();
		contentViewPager.setAdapter(dayPagePAdapter);
	}
	
	@Override
	protected void reload() {
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public void updateGallery(int position) {
		mGallery.setSelection(position);
		// The tip reads the pager adapter's list, not the gallery adapter's.
		updateDateTip(dayPagePAdapter.dayList.get(position));
	}
	
	@Override
	public void updateViewPage(int position) {
		contentViewPager.setCurrentItem(position);
		updateDateTip(dayPagePAdapter.dayList.get(position));
	}
	
	private BroadcastReceiver mPregSettingsUpdateDueDate = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent data)
		{
			try {
				// Rebuilds the strip and the pager from the current day list and reselects today.
				// Any exception is printed and the receiver returns.
				dayGalleryAdapter = new DayGalleryAdapter(getActivity(), application.getDayList());
				// The field is reassigned as well, so later gallerySelected calls flag items in
				// the new list. previousPosition is then used as an index into that list.
				mGallery.setAdapter(dayGalleryAdapter);
				dayGalleryAdapter.notifyDataSetChanged();
				dayPagePAdapter.dayList = application.getDayList();
				dayPagePAdapter.notifyDataSetChanged();
				updateGallery(application.getCurrentDay().getPosition());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
