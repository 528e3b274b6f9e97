/*
 * These tests cover the More tab, the settings list and several ways into the app, all under
 * Robolectric. The helpers click a list row by position through its adapter, open settings,
 * confirm the latest alert dialog, and reach the notification manager. The tests check where each
 * More entry goes, due-date changes by a visitor and by a member, resetting everything, the daily
 * reminder alarm and its notification, the About page, the group tab's club URL and cookies, and
 * push messages that become notifications which open their content.
 */
package cn.fenvetix.pregnancytracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.ListView;

import cn.fenvetix.pregnancytracker.AppRun;
import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.receiver.NotificationReceiver;
import cn.fenvetix.pregnancytracker.service.NotificationService;
import cn.fenvetix.pregnancytracker.util.CalendarHelper;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;
import cn.fenvetix.pregnancytracker.view.BcWebView;

import com.tencent.android.tpush.XGPushBaseReceiver;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreAndSettingsTest {

	/**
	 * The row view comes straight from the adapter with no view to reuse, and the position also
	 * serves as the item id, so the click works even before the list is laid out.
	 */
	private static void clickItem(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static SettingsActivity openSettings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * Presses the positive button of the alert dialog shown most recently, then idles 100 ms so
	 * the work it sets off can finish.
	 */
	private static void pressPositive() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
	}

	/**
	 * Uses the application's notification manager, so notifications posted from any component in
	 * the test show up here.
	 */
	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void moreListsItsEntriesAndEachOpensItsPage() throws Exception {
		AppRun.server();
		AppRun.visitorDueIn(200);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.img_more).performClick();
		AppRun.idle(100);
		ListView list = (ListView) main.findViewById(R.id.menu_list);
		// The More list has exactly four entries, in the order clicked below: settings, the
		// website, the community page and feedback mail.
		assertEquals(4, list.getAdapter().getCount());

		clickItem(list, 0);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		clickItem(list, 1);
		Intent site = shadowOf(main).getNextStartedActivity();
		assertEquals(Constants.HTTP_BASE_URL, site.getStringExtra("url"));
		WebContentActivity web = AppRun.start(site);
		assertTrue(shadowOf((BcWebView) web.findViewById(R.id.webcontent_view)).getLastLoadedUrl().startsWith(Constants.HTTP_BASE_URL));
		clickItem(list, 2);
		assertEquals(Constants.SHE_QU_URL, shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		clickItem(list, 3);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// The feedback click starts a chooser. The actual ACTION_SEND intent is wrapped inside it
		// as EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail body must include the device model and the app name.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.app_name)));
	}

	@Test
	public void visitorChangesTheDueDateLocally() {
		MPTApplication app = AppRun.visitorDueIn(200);
		// initData runs before settings opens, so the days info that is later checked has been
		// built.
		app.initData();
		SettingsActivity settings = openSettings();
		clickItem((ListView) settings.findViewById(R.id.list_view_settings), 0);
		DateTime due = CalendarHelper.getTodayNoTime().plusDays(150);
		AppRun.pickDate(due.getYear(), due.getMonthOfYear(), due.getDayOfMonth());
		assertEquals(due.toLocalDate(), app.getDueDate().toLocalDate());
		// A due date 150 days ahead should put today at position 280 - 14 - 150 = 116.
		assertEquals(280 - 14 - 150, app.getDaysInfo().getTodayPos());
		assertEquals(settings.getString(R.string.update_due_date_success), AppRun.toastText());
	}

	@Test
	public void memberChangesTheDueDateAtTheServerAndARefusalIsToasted() throws Exception {
		MPTApplication app = AppRun.memberDueIn("dora@example.com", 200);
		app.initData();
		SettingsActivity settings = openSettings();
		ListView list = (ListView) settings.findViewById(R.id.list_view_settings);
		clickItem(list, 0);
		DateTime due = CalendarHelper.getTodayNoTime().plusDays(120);
		AppRun.pickDate(due.getYear(), due.getMonthOfYear(), due.getDayOfMonth());
		assertTrue(AppRun.until(() -> settings.getString(R.string.update_due_date_success).equals(AppRun.toastText())));
		// The server keeps the due date as an ISO date string, such as yyyy-MM-dd from
		// LocalDate.toString.
		assertEquals(due.toLocalDate().toString(), AppRun.server().member("dora@example.com").dueDate);
		assertEquals(due.toLocalDate(), app.getDueDate().toLocalDate());

		// Swapping in a bad auth token makes the next update fail at the server.
		app.getMember().setAuthToken("not-a-token");
		clickItem(list, 0);
		// Picks day 1 or day 2, whichever differs from the current due day, so the request asks
		// for a real change.
		AppRun.pickDate(due.getYear(), due.getMonthOfYear(), due.getDayOfMonth() == 1 ? 2 : 1);
		assertTrue(AppRun.until(() -> settings.getString(R.string.update_due_date_failed).equals(AppRun.toastText())));
		// After the refusal, the server still holds the first date.
		assertEquals(due.toLocalDate().toString(), AppRun.server().member("dora@example.com").dueDate);
	}

	@Test
	public void resetAllClearsTheMemberAndReturnsToTheStart() {
		AppRun.visitorDueIn(200);
		SettingsActivity settings = openSettings();
		// The gate screen is built as well, so the test can check that the reset closes it too.
		SignupAndLoginActivity gate = Robolectric.buildActivity(SignupAndLoginActivity.class).setup().get();
		// Another app's logout broadcast closes no screen.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.ACTION_LOGOUT));
		AppRun.idle(100);
		assertFalse(settings.isFinishing() || gate.isFinishing());

		// Row 1 is the reset entry. Confirming it clears the member from preferences and from the
		// application, starts the splash screen, and finishes both open screens.
		clickItem((ListView) settings.findViewById(R.id.list_view_settings), 1);
		pressPositive();
		assertNull(SharedPreferencesUtil.getInstance().getMember());
		assertNull(((MPTApplication) settings.getApplication()).getMember());
		assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing() && gate.isFinishing());
	}

	@Test
	public void dailyReminderPostsTheDaysNotificationAndCanBeTurnedOff() {
		// 203 days ahead puts today on the first day of week 11, the day the reminder posts on.
		AppRun.visitorDueIn(203);
		SettingsActivity settings = openSettings();
		ListView list = (ListView) settings.findViewById(R.id.list_view_settings);
		AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);

		// Row 2 toggles the daily reminder. The first confirmation turns it on and sets a
		// repeating alarm.
		clickItem(list, 2);
		pressPositive();
		assertTrue(SharedPreferencesUtil.getInstance().getBoolean(SharedPreferencesUtil.KEY_SET_NOTIFICATION));
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().interval);

		// The receiver is called directly instead of through the alarm. It starts
		// NotificationService, which the test then runs by hand through handleIntent.
		new NotificationReceiver().onReceive(settings, new Intent(settings, NotificationReceiver.class));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(NotificationService.class, service).create().handleIntent();
		Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
		// Exactly one notification is posted, and it has a title.
		assertEquals(1, shadowOf(notifications()).size());
		assertNotNull(shadowOf(posted).getContentTitle());

		// The second toggle turns the reminder off and cancels the alarm.
		clickItem(list, 2);
		pressPositive();
		assertFalse(SharedPreferencesUtil.getInstance().getBoolean(SharedPreferencesUtil.KEY_SET_NOTIFICATION));
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void aboutShowsItsText() {
		// Settings starts and stops as a screen does, so the application's listeners hear it.
		java.util.List<String> heard = new java.util.ArrayList<String>();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(android.app.Activity a, android.os.Bundle b) {}
			public void onActivityStarted(android.app.Activity a) { heard.add("started"); }
			public void onActivityResumed(android.app.Activity a) { heard.add("resumed"); }
			public void onActivityPaused(android.app.Activity a) { heard.add("paused"); }
			public void onActivityStopped(android.app.Activity a) { heard.add("stopped"); }
			public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) {}
			public void onActivityDestroyed(android.app.Activity a) {}
		});
		// setup() creates, starts and resumes the activity, and then it is paused and stopped. The
		// listener records only these four steps, so the created and destroyed events do not
		// appear.
		Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop();
		assertEquals(java.util.Arrays.asList("started", "resumed", "paused", "stopped"), heard);

		SettingsActivity settings = openSettings();
		clickItem((ListView) settings.findViewById(R.id.list_view_settings), 3);
		// The started intent is not launched by itself, so the About activity is built separately
		// to check its text.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf((android.webkit.WebView) about.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data
				.contains("Follow your pregnancy"));
	}

	@Test
	public void groupTabLoadsTheBirthClubOfTheDueMonth() throws Exception {
		MPTApplication app = AppRun.visitorDueIn(200);
		DateTime due = app.getDueDate();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BcWebView club = (BcWebView) main.findViewById(R.id.webcontent_view);
		// The visitor's club URL is formatted from the due year and month. The member's URL adds
		// the auth token.
		assertEquals(String.format(Constants.GROUP_PAGE_UNLOGINED_URL, due.getYear(), due.getMonthOfYear()),
				shadowOf(club).getLastLoadedUrl());

		// app now refers to a member who is also due in 200 days, so the visitor's due year and
		// month still apply to the expected URL.
		app = AppRun.memberDueIn("erin@example.com", 200);
		MainActivity member = Robolectric.buildActivity(MainActivity.class).setup().get();
		BcWebView memberClub = (BcWebView) member.findViewById(R.id.webcontent_view);
		assertEquals(String.format(Constants.GROUP_PAGE_LOGINED_URL, due.getYear(), due.getMonthOfYear(),
				app.getMember().getAuthToken()), shadowOf(memberClub).getLastLoadedUrl());
		// The member's session id must be set in the web cookie store for the base URL.
		assertTrue(android.webkit.CookieManager.getInstance().getCookie(Constants.HTTP_BASE_URL + "/")
				.contains("JSESSIONID=" + app.getMember().getSessionId()));
		// A secure session cookie reaches the https pages only.
		org.apache.http.impl.cookie.BasicClientCookie secure = new org.apache.http.impl.cookie.BasicClientCookie("SECURE_SESSION", "s1");
		String host = android.net.Uri.parse(Constants.HTTP_BASE_URL).getHost();
		secure.setDomain(host);
		secure.setPath("/");
		secure.setSecure(true);
		// Stored cookies are copied into the CookieManager when a new MainActivity is set up,
		// which is why one is built next.
		SharedPreferencesUtil.getInstance().setCookies(java.util.Arrays.<org.apache.http.cookie.Cookie>asList(secure));
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(android.webkit.CookieManager.getInstance().getCookie("https://" + host + "/").contains("SECURE_SESSION=s1"));
		// getCookie can return null when a URL has no cookies, so String.valueOf keeps contains
		// from failing.
		assertFalse(String.valueOf(android.webkit.CookieManager.getInstance().getCookie("http://" + host + "/")).contains("SECURE_SESSION"));

		// The page's address goes to the log without the member's token.
		for (org.robolectric.shadows.ShadowLog.LogItem line : org.robolectric.shadows.ShadowLog.getLogs()) {
			// Only log lines that begin with "Birthday Club" are checked for the token.
			assertFalse(line.msg, line.msg.startsWith("Birthday Club") && line.msg.contains(app.getMember().getAuthToken()));
		}
	}

	@Test
	public void pushMessagePostsANotificationAndAClickOpensItsContent() throws Exception {
		AppRun.server();
		Context app = RuntimeEnvironment.getApplication();
		// The custom content names the content type and id 5001, which the opened screen must
		// receive as its "id" extra.
		String custom = "{\"contentType\":\"article\",\"id\":5001}";
		// setPackage limits delivery to this app's receivers.
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_TITLE, "New article").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "Eating for two")
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom));
		AppRun.idle(100);
		assertEquals("New article", shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentTitle());

		// Sending the notification's content intent opens the article screen for the pushed id.
		shadowOf(notifications()).getAllNotifications().get(0).contentIntent.send();
		AppRun.idle(100);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ArticleDetailNotifcation.class.getName(), opened.getComponent().getClassName());
		assertEquals(5001L, opened.getLongExtra("id", 0));
		ArticleDetailNotifcation page = AppRun.start(opened);
		// The wait lasts until the article text, loaded from the server, is visible.
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(page.getWindow().getDecorView()).contains("Eating for two")));

		// A slide show pushed without slides bears taps on its arrows.
		cn.fenvetix.pregnancytracker.http.HttpResult noSlides = new cn.fenvetix.pregnancytracker.http.HttpResult();
		noSlides.setResult("{\"payload\":{\"contentType\":\"SLIDE_SHOW\",\"title\":\"No slides\"}}");
		// onSuccess is called directly with a slide-show payload that has no slides. The arrow
		// taps must not throw, and the title must still show.
		page.onSuccess(noSlides);
		page.findViewById(R.id.img_next).performClick();
		page.findViewById(R.id.img_privious).performClick();
		assertTrue(AppRun.visibleTexts(page.getWindow().getDecorView()).contains("No slides"));
	}
}
