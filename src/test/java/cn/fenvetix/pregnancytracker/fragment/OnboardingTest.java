/*
 * These tests run sign-up and login against a local content server. setUp starts the server and
 * builds the gate. The helpers type into fields, fill in and submit the sign-up form, and check
 * that a refusal shows as a toast with no screen started. The tests cover a successful sign-up,
 * which stores the member, the server record and the session cookie, plus duplicate and malformed
 * emails, a wrong then a right password, a recreated gate, and the period calculator filling in
 * the sign-up due date.
 */
package cn.fenvetix.pregnancytracker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.fenvetix.pregnancytracker.AppRun;
import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.activity.MainActivity;
import cn.fenvetix.pregnancytracker.activity.SignupAndLoginActivity;
import cn.fenvetix.pregnancytracker.bean.Member;
import cn.fenvetix.pregnancytracker.server.ContentService;
import cn.fenvetix.pregnancytracker.util.CalendarHelper;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
	private ContentService server;
	private SignupAndLoginActivity gate;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		gate = Robolectric.buildActivity(SignupAndLoginActivity.class).setup().get();
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private void type(int id, String text) {
		((EditText) gate.findViewById(id)).setText(text);
	}

	/**
	 * Opens sign-up, fills the email and password, picks the due date and submits, without waiting
	 * for the result.
	 */
	private void submitSignUp(String email, String password, DateTime dueDate) {
		gate.findViewById(R.id.signup_option).performClick();
		type(R.id.signup_email, email);
		type(R.id.signup_password, password);
		gate.findViewById(R.id.signup_birth_date).performClick();
		AppRun.pickDate(dueDate.getYear(), dueDate.getMonthOfYear(), dueDate.getDayOfMonth());
		gate.findViewById(R.id.setup_submit_button).performClick();
	}

	/**
	 * Returns the intent for the screen the gate starts after sign-up.
	 */
	private Intent signUp(String email, String password, DateTime dueDate) {
		submitSignUp(email, password, dueDate);
		return AppRun.nextStarted(gate);
	}

	/**
	 * Passes only if the expected toast appears and no screen was started.
	 */
	private void assertRefusedWith(int message) {
		assertTrue(AppRun.until(() -> gate.getString(message).equals(AppRun.toastText())));
		assertNull(shadowOf(gate).getNextStartedActivity());
	}

	/** The session cookie the app stored for its web views must be the member's session. */
	private static void assertSessionCookieStored() {
		// Passes when any stored cookie is named JSESSIONID and holds the stored member's session
		// id.
		String session = SharedPreferencesUtil.getInstance().getMember().getSessionId();
		boolean found = false;
		for (cn.fenvetix.pregnancytracker.bean.LocalCookie c : SharedPreferencesUtil.getInstance().getCookies()) {
			found |= "JSESSIONID".equals(c.getName()) && session.equals(c.getValue());
		}
		assertTrue(found);
	}

	@Test
	public void signUpStoresTheMemberAndOpensMain() {
		DateTime due = CalendarHelper.getTodayNoTime().plusDays(100);
		Intent next = signUp("anna@example.com", "secret1", due);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Member stored = SharedPreferencesUtil.getInstance().getMember();
		assertEquals("anna@example.com", stored.getEmailAddress());
		assertEquals(due.toLocalDate(), stored.getChildren().get(0).getBirthDate().toLocalDate());
		// The server keeps the due date as an ISO date string.
		assertEquals(due.toLocalDate().toString(), server.member("anna@example.com").dueDate);
		assertSessionCookieStored();
	}

	@Test
	public void signUpWithAUsedEmailIsRefused() {
		DateTime due = CalendarHelper.getTodayNoTime().plusDays(100);
		signUp("ben@example.com", "secret1", due);
		// A fresh gate is built for the second attempt with the same email.
		gate = Robolectric.buildActivity(SignupAndLoginActivity.class).setup().get();
		submitSignUp("ben@example.com", "other", due);
		assertRefusedWith(R.string.duplicate_email_address);
	}

	@Test
	public void signUpWithABadEmailIsRefused() {
		submitSignUp("not-an-email", "secret1", CalendarHelper.getTodayNoTime().plusDays(100));
		assertRefusedWith(R.string.invalid_email);
	}

	@Test
	public void logInChecksThePassword() {
		signUp("cara@example.com", "right", CalendarHelper.getTodayNoTime().plusDays(50));
		gate = Robolectric.buildActivity(SignupAndLoginActivity.class).setup().get();
		// Preferences and the application member are cleared, so the login starts with no member
		// stored.
		SharedPreferencesUtil.getInstance().reset();
		((MPTApplication) RuntimeEnvironment.getApplication()).setMember(null);

		gate.findViewById(R.id.login_option).performClick();
		type(R.id.login_email, "cara@example.com");
		type(R.id.login_password, "wrong");
		gate.findViewById(R.id.login_button).performClick();
		assertRefusedWith(R.string.name_or_pwd_error);

		type(R.id.login_password, "right");
		gate.findViewById(R.id.login_button).performClick();
		Intent next = AppRun.nextStarted(gate);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// A successful login fills in the due date from the member's account.
		assertNotNull(((MPTApplication) RuntimeEnvironment.getApplication()).getDueDate());
		assertSessionCookieStored();
	}

	@Test
	public void recreatedGateHoldsEachPageOnce() {
		org.robolectric.android.controller.ActivityController<SignupAndLoginActivity> controller =
				Robolectric.buildActivity(SignupAndLoginActivity.class).setup();
		controller.recreate();
		gate = controller.get();
		// After recreation the gate body must hold exactly four pages, with none added twice.
		assertEquals(4, ((android.view.ViewGroup) gate.findViewById(R.id.app_gating_body)).getChildCount());
		gate.findViewById(R.id.login_option).performClick();
		assertTrue(AppRun.until(() -> gate.findViewById(R.id.login_button).isShown()));
	}

	@Test
	public void calculatorFillsTheSignUpDueDate() {
		gate.findViewById(R.id.signup_option).performClick();
		// The calculator path opens the period picker. A period 30 days ago gives a due date 250
		// days ahead, written in due_date_format into the sign-up date field.
		gate.findViewById(R.id.calculate_due_date_button).performClick();
		gate.findViewById(R.id.due_date_select).performClick();
		DateTime period = CalendarHelper.getTodayNoTime().minusDays(30);
		AppRun.pickDate(period.getYear(), period.getMonthOfYear(), period.getDayOfMonth());
		AppRun.until(() -> gate.findViewById(R.id.signup_birth_date).isShown());

		String expected = period.plusDays(280).toString(gate.getString(R.string.due_date_format));
		assertEquals(expected, ((TextView) gate.findViewById(R.id.signup_birth_date)).getText().toString());
	}
}
