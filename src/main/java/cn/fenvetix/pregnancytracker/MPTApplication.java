/*
 * Holds process-wide state for the app: the logged-in member, a stage mapper derived from the due
 * date, and the generated list of pregnancy days. onCreate initializes shared singletons, then
 * loads the member from preferences. The due date is the birth date of the member's first child.
 * setMember and updateDueDate rebuild the mapper from it and persist the member. initData builds
 * the day list from getFirstDay, so it needs a due date. gc() debounces System.gc requests through
 * a main-thread Handler.
 */
package cn.fenvetix.pregnancytracker;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieSyncManager;

import cn.fenvetix.pregnancytracker.bean.Child;
import cn.fenvetix.pregnancytracker.bean.DaysInfo;
import cn.fenvetix.pregnancytracker.bean.Member;
import cn.fenvetix.pregnancytracker.bean.preg.Day;
import cn.fenvetix.pregnancytracker.util.AssetsDatabaseManager;
import cn.fenvetix.pregnancytracker.util.CalendarHelper;
import cn.fenvetix.pregnancytracker.util.DeviceInfo;
import cn.fenvetix.pregnancytracker.util.LogUtil;
import cn.fenvetix.pregnancytracker.util.NetUtil;
import cn.fenvetix.pregnancytracker.util.PregnancyStageMapper;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;
import cn.fenvetix.pregnancytracker.util.StringUtil;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;
import cn.fenvetix.pregnancytracker.util.UpdateUtil;
import cn.fenvetix.pregnancytracker.widget.MyToast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MPTApplication extends Application {

	public static final String FORCE_WIDGET_UPDATE = "com.fenvetix.pregnancytracker.FORCE_WIDGET_UPDATE";

	private PregnancyStageMapper stageMapper;
	private Member member;
	private DaysInfo daysInfo;

	private MyToast toast;

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	/**
	 * SharedPreferencesUtil must be initialized before getMember runs, because getMember reads the
	 * stored member from it.
	 */
	private void init() {
		toast = new MyToast(this);
		NetUtil.getInstance().init(this);
		UpdateUtil.getInstance().init(this);
		SharedPreferencesUtil.getInstance().init(this);
		DeviceInfo.getInstance().init(this);
		CookieSyncManager.createInstance(this);
		member = getMember();
		initImageLoader();
		AssetsDatabaseManager.getInstance().init(this);
		TrackingHelper.getInstance().initializeTracking(this);
	}

	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	private void updateStageMapper(DateTime dueDate) {
		stageMapper = new PregnancyStageMapper(this, dueDate);
	}

	/**
	 * Builds the mapper lazily from the current due date. It still returns null when there is no
	 * member or no child.
	 */
	private PregnancyStageMapper getStageMapper() {
		if (stageMapper == null) {
			DateTime dueDate = getDueDate();
			if (dueDate != null) {
				updateStageMapper(dueDate);
			}
		}
		return stageMapper;
	}

	public MyToast getToast() {
		return toast;
	}

	/**
	 * Passing null clears the in-memory member but leaves the stored copy untouched. A member with
	 * no children keeps the previous mapper.
	 */
	public void setMember(Member m) {
		member = m;
		if (member != null) {
			if (member.getChildren().size() > 0)
				updateStageMapper((member.getChildren().get(0).getBirthDate()));

			SharedPreferencesUtil.getInstance().setMember(m);
		}
	}

	public DateTime getFirstDay() {
		LogUtil.getInstance().e("getDueDate() = " + getDueDate());
		// Both getDueDate and the mapper must be non-null, so a member with at least one child is
		// a precondition.
		return getDueDate().minus(Days.days(getStageMapper().getFirstDaysToGo()));
	}

	public void updateDueDate(DateTime dueDate) {
		// Silently ignored when there is no member or child to hold the date.
		if (member == null || member.getChildren().size() < 1)
			return;
		LogUtil.getInstance().e("dueDate = " + dueDate);
		member.getChildren().get(0).setBirthDate(dueDate);
		// Going through setMember rebuilds the stage mapper and persists the change before widgets
		// are told to refresh.
		setMember(member);
		sendBroadcast(new Intent(MPTApplication.FORCE_WIDGET_UPDATE));// 发广播给widget去更新
	}

	public Member getMember() {
		if (member == null) {
			member = SharedPreferencesUtil.getInstance().getMember();
		}
		return member;
	}

	public boolean isVistor() {
		// A user counts as a visitor when there is no member, the token is blank, or the uid is 0,
		// 1 or negative.
		return member == null || StringUtil.isEmptyAndBlank(member.getAuthToken()) || member.getUid() <= 1;
	}

	public DateTime getDueDate() {
		// getMember() runs first so that the member field is loaded before it is read directly.
		return getMember() != null && member.getChildren().size() >= 1 ? member.getChildren().get(0).getBirthDate() : null;
	}

	public void setDays(DaysInfo info) {
		daysInfo = info;
	}

	public DaysInfo getDaysInfo() {
		return daysInfo;
	}

	public List<Day> getDayList() {
		// Throws if neither initData nor setDays has run yet.
		return daysInfo.getDays();
	}

	public Day getCurrentDay() {
		if (daysInfo == null)
			return null;
		return daysInfo.getCurrDay();
	}

	public void setNotification(int witch) {
		SharedPreferencesUtil.getInstance().putInt(SharedPreferencesUtil.KEY_NOTIFICATION, witch);
	}

	public int showNotification() {
		return SharedPreferencesUtil.getInstance().getInt(SharedPreferencesUtil.KEY_NOTIFICATION);
	}

	public PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			// Returns null if the lookup fails.
			pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return pi;
	}

	public void initData() {
		if (daysInfo == null) {
			daysInfo = new DaysInfo();
		}

		int PREG_LENG = getResources().getInteger(R.integer.stagemapper_length_of_preg_in_days);
		int CONFI_LENG = getResources().getInteger(R.integer.stagemapper_length_of_confinement_in_days);

		DateTime date = getFirstDay();
		// One Day is created for each day of pregnancy plus confinement, starting from the first
		// day.
		int total = PREG_LENG + CONFI_LENG;
		int startWeek = getResources().getInteger(R.integer.stagemapper_first_days_in) / 7;
		DateTimeFormatter dateformat = DateTimeFormat.forPattern(getString(R.string.day_date_format));

		DateTime today = CalendarHelper.getTodayNoTime();

		List<Day> dayList = new ArrayList<Day>();

		// Clears the previous selection so that a rebuild after a due date change cannot keep a
		// stale current day.
		daysInfo.setCurrDay(null);

		for (int i = 0; i < total; i++) {
			Day day = new Day();
			day.setDateTime(date);
			day.setDate(dateformat.print(date));
			// DateTime.equals compares the instant and the chronology, so a day only matches when
			// both dates sit at the same midnight in the same zone.
			if (today.equals(date)) {
				day.setSelected(true);
				daysInfo.setTodayPos(i);
				daysInfo.setCurrDay(day);
			} else {
				day.setSelected(false);
			}
			day.setPosition(i);
			// Indexes 0 through PREG_LENG, inclusive, are flagged as in pregnancy.
			if (i <= PREG_LENG) {
				day.setInPreg(true);
			} else if (i <= CONFI_LENG && i > PREG_LENG) {
				day.setInPreg(false);
			}
			// For example, if first_days_in is 14 then startWeek is 2, and index 10 gets week
			// 10/7+2 = 3 and dayOfWeek 10%7+1 = 4.
			day.setWeek(i / 7 + startWeek);
			day.setDayOfWeek(i % 7 + 1);
			dayList.add(day);
			date = date.plus(Days.days(1));
		}
		daysInfo.setDays(dayList);

		// When today lies outside the generated range, the nearest end is selected instead. If
		// today is after the last day, the last day is used. If it is before the first day, day 0
		// is used.
		if (daysInfo.getCurrDay() == null) {
			if (today.isAfter(dayList.get(dayList.size() - 1).getDateTime())) {// 当前时间大于最后
				dayList.get(dayList.size() - 1).setSelected(true);
				daysInfo.setCurrDay(dayList.get(dayList.size() - 1));
				daysInfo.setTodayPos(dayList.size() - 1);
			} else if (today.isBefore(dayList.get(0).getDateTime())) {// 当前时间小于最前
				dayList.get(0).setSelected(true);
				daysInfo.setCurrDay(dayList.get(0));
				daysInfo.setTodayPos(0);
			}
		}


		setDays(daysInfo);

	}

	private final int MSG_SYSTEM_GC = 1;

	public void gc() {
		gc(false);
	}

	/**
	 * Each request restarts a 5 s delay, so bursts collapse into one collection. After five
	 * deferred calls, gcCount reaches 5 and the next call runs at once. Passing true also skips
	 * the delay.
	 */
	public void gc(boolean imediatly) {
		if (gcCount == 5 || imediatly) {
			handler.removeMessages(MSG_SYSTEM_GC);
			handler.sendEmptyMessage(MSG_SYSTEM_GC);
		} else {
			if (gcCount < 5) {
				handler.removeMessages(MSG_SYSTEM_GC);
				handler.sendEmptyMessageDelayed(MSG_SYSTEM_GC, 5000);
				gcCount++;
			}
		}

	}

	private int gcCount = 0;

	/**
	 * Created with the default constructor, so it uses the looper of the thread that constructs
	 * the Application, which is the main thread. Resetting gcCount after each collection restarts
	 * the five-call window.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SYSTEM_GC:
				System.gc();
				gcCount = 0;
				break;
			}
		}
	};

}
