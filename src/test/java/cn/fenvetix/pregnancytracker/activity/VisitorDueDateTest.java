/*
 * These tests cover due-date selection for a visitor. A known due date stores a visitor member
 * with one child born on that date and leads through the confirmation screen to the main screen. A
 * last-period date gives a due date 280 days later, and dates out of range show an error dialog
 * and store nothing. The splash screen sends a member who has no child to this screen.
 */
package cn.fenvetix.pregnancytracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import cn.fenvetix.pregnancytracker.AppRun;
import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.Member;
import cn.fenvetix.pregnancytracker.util.CalendarHelper;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VisitorDueDateTest {

	private static void pick(DateTime date) {
		AppRun.pickDate(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
	}

	/**
	 * Returns the latest dialog's message only while that dialog is showing, so a dismissed dialog
	 * counts as no error and gives null.
	 */
	private static String shownError() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	@Test
	public void knownDueDateStoresAVisitorAndStartOpensMain() throws Exception {
		DueDateSelectionActivity a = Robolectric.buildActivity(DueDateSelectionActivity.class).setup().get();
		DateTime due = CalendarHelper.getTodayNoTime().plusDays(120);
		a.findViewById(R.id.duedate_iknowmyduedate).performClick();
		pick(due);

		Member visitor = SharedPreferencesUtil.getInstance().getMember();
		// The stored visitor always has uid 1.
		assertEquals(1L, visitor.getUid());
		assertEquals(due.toLocalDate(), visitor.getChildren().get(0).getBirthDate().toLocalDate());
		assertTrue(((MPTApplication) a.getApplication()).isVistor());

		Intent confirm = shadowOf(a).getNextStartedActivity();
		assertEquals(PostDueDateSelectionActivity.class.getName(), confirm.getComponent().getClassName());
		PostDueDateSelectionActivity post = AppRun.start(confirm);
		post.findViewById(R.id.post_start).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void periodDateGivesTheDueDate() {
		DueDateSelectionActivity a = Robolectric.buildActivity(DueDateSelectionActivity.class).setup().get();
		DateTime period = CalendarHelper.getTodayNoTime().minusDays(40);
		a.findViewById(R.id.duedate_calculatemyduedate).performClick();
		pick(period);
		// A period 40 days ago gives a due date 280 days after it, which is 240 days from today.
		assertEquals(period.plusDays(280).toLocalDate(),
				((MPTApplication) a.getApplication()).getDueDate().toLocalDate());
	}

	@Test
	public void outOfRangeDatesAreRefused() {
		DueDateSelectionActivity a = Robolectric.buildActivity(DueDateSelectionActivity.class).setup().get();
		a.findViewById(R.id.duedate_iknowmyduedate).performClick();
		// A due date 300 days ahead is refused, and so is a period start 10 days in the future.
		pick(CalendarHelper.getTodayNoTime().plusDays(300));
		assertEquals(a.getString(R.string.error_invalid_future_birth_date), shownError());

		a.findViewById(R.id.duedate_calculatemyduedate).performClick();
		pick(CalendarHelper.getTodayNoTime().plusDays(10));
		assertEquals(a.getString(R.string.error_invalid_cal_due_date), shownError());

		// Neither refusal stores a member or starts another screen.
		assertNull(SharedPreferencesUtil.getInstance().getMember());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void splashSendsAMemberWithoutChildToDueDateSelection() {
		((MPTApplication) org.robolectric.RuntimeEnvironment.getApplication()).setMember(new Member());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = AppRun.nextStarted(splash);
		assertEquals(DueDateSelectionActivity.class.getName(), next.getComponent().getClassName());
	}
}
