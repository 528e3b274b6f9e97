/*
 * Helpers the Robolectric tests share to stand up the app's outside world and then drive it.
 * server() and stopServer() keep a single ContentServer and its ContentService in statics for the
 * whole JVM, so every test reuses them and only switches whether the server answers. visitorDueIn
 * and memberDueIn put a member into the application before any activity is built. nextStarted and
 * until step the main looper against a ten-second wall-clock deadline, sleeping between rounds so
 * work on other threads can post back, and the view helpers read what ended up on screen.
 */
package cn.fenvetix.pregnancytracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import cn.fenvetix.pregnancytracker.server.ContentServer;
import cn.fenvetix.pregnancytracker.server.ContentService;

/** Drives the app as the host would: runs the main looper while its background work ends. */
public final class AppRun {
	/**
	 * Created on first use and never reset, so its state carries from one test to the next.
	 */
	private static ContentService service;
	private static ContentServer server;

	private AppRun() {
	}

	/** The server replacement, started once for this JVM, with the app's proxy pointed at it. */
	public static synchronized ContentService server() throws Exception {
		// Each of the two is built only while null, so the server is started once per JVM and
		// later calls reuse it.
		if (service == null) {
			service = new ContentService();
		}
		if (server == null) {
			server = new ContentServer(Constants.BASE_URL, service).start();
		}
		// Set on every call, so server() also brings the server back after stopServer().
		server.setContentServerUp(true);
		return service;
	}

	/** Takes the content server down until the next server(). */
	public static synchronized void stopServer() throws Exception {
		// Makes sure the server exists before marking it down, so stopServer() also works as the
		// first call.
		server();
		server.setContentServerUp(false);
	}

	/**
	 * Stores a visitor whose due date lies the given days from today, as the due-date screen does,
	 * after the content database is copied as the splash copies it.
	 */
	public static MPTApplication visitorDueIn(int days) {
		// The cast requires the test application to be the app's MPTApplication.
		MPTApplication app = (MPTApplication) org.robolectric.RuntimeEnvironment.getApplication();
		// Repeats the splash's copy of the data assets, so screens built without the splash still
		// find the content database.
		cn.fenvetix.pregnancytracker.util.AssetsDatabaseManager.getInstance().copyAssetsToFilesystem("data");
		cn.fenvetix.pregnancytracker.bean.Member m = new cn.fenvetix.pregnancytracker.bean.Member();
		m.setAuthToken("");
		m.setUid(1L);
		cn.fenvetix.pregnancytracker.bean.Child child = new cn.fenvetix.pregnancytracker.bean.Child();
		// The child's birth date carries the due date, counted from today at midnight: days = 200
		// gives a due date 200 days ahead, and a negative value gives one in the past.
		child.setBirthDate(cn.fenvetix.pregnancytracker.util.CalendarHelper.getTodayNoTime().plusDays(days));
		m.getChildren().add(child);
		app.setMember(m);
		return app;
	}

	/** Registers a member at the server replacement through the app's own request and parser, and stores her. */
	public static MPTApplication memberDueIn(String email, int days) throws Exception {
		server();
		MPTApplication app = visitorDueIn(days);
		// Read back from the app, so the registration carries exactly the date the app derived
		// from the child.
		org.joda.time.DateTime due = app.getDueDate();
		java.util.LinkedHashMap<String, String> params = new java.util.LinkedHashMap<String, String>();
		params.put("email", email);
		params.put("password", "secret");
		params.put("babies[0].year", "" + due.getYear());
		// Joda months run from 1 to 12 and are sent zero-based, so a due date in month 3 is sent
		// as 2.
		params.put("babies[0].month", "" + (due.getMonthOfYear() - 1));
		params.put("babies[0].day", "" + due.getDayOfMonth());
		// Goes through the app's own HttpRequest to REGISTER_URL; server() above must have run, or
		// there is nothing to answer the post.
		String reply = new cn.fenvetix.pregnancytracker.http.HttpRequest().post(Constants.REGISTER_URL, params, null);
		// The reply is parsed by the app's GenMember, and the resulting member replaces the one
		// visitorDueIn stored.
		app.setMember(new cn.fenvetix.pregnancytracker.util.GenMember(reply).getMember());
		return app;
	}

	/** Runs the main looper until the activity starts another one, and returns that intent. */
	public static Intent nextStarted(Activity activity) {
		// Ten seconds of real time; when they pass with nothing started, null is returned.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Each round moves the looper clock 100 ms, so delayed posts run without waiting for
			// them in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// getNextStartedActivity takes the intent off the shadow's queue, so a later call will
			// not return it again.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			// The real pause between rounds gives background threads time to post their results to
			// the looper.
			sleep();
		}
		return null;
	}

	/** Runs the main looper's clock forward by the given time. */
	public static void idle(long millis) {
		// Unlike until, this never waits in real time: only tasks that fall due inside the window
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds. */
	public static boolean until(java.util.function.BooleanSupplier condition) {
		// The same ten-second loop as nextStarted; it returns false on timeout, so callers wrap it
		// in assertTrue when the condition must hold.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The condition is checked only after the looper has advanced, so even a condition
			// that already holds costs one 100 ms step.
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep();
		}
		return false;
	}

	/**
	 * Builds the activity named by the intent's component and runs it through setup() to resumed
	 * and visible. The intent must be explicit, and the unchecked cast trusts T to match that
	 * class; otherwise the caller gets a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The text of the last toast the app showed (MyToast's own view), or null. */
	public static String toastText() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		// Reads only the toast's custom view, so the latest toast must have been built with a view
		// that holds tvToastMsg.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvToastMsg)).getText().toString();
	}

	/** Sets the date of the date picker dialog shown last and presses its OK button. */
	public static void pickDate(int year, int monthOfYear, int dayOfMonth) {
		// The latest dialog must be a DatePickerDialog, or the cast throws.
		android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Callers give a month from 1 to 12, and the picker takes it zero-based, so monthOfYear 3
		// is set as 2.
		dialog.updateDate(year, monthOfYear - 1, dayOfMonth);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the looper so the dialog's date callback has run before the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown text views under the view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown also checks ancestors and attachment, so one hidden view cuts off its whole
		// subtree.
		if (!view.isShown()) {
			return;
		}
		// Text views with empty text are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Walks depth-first in child order, which gives the layout order the callers compare
			// against.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it.
			Thread.currentThread().interrupt();
		}
	}
}
