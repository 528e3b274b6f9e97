/*
 * These tests cover first launch: the splash screen with no stored member goes to the sign-up and
 * login gate and then finishes. On the gate, each option shows its own screen, back returns to the
 * page with the skip option, and skip leads to due-date selection.
 */
package cn.fenvetix.pregnancytracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.fenvetix.pregnancytracker.AppRun;
import cn.fenvetix.pregnancytracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashWithoutMemberRoutesToGate() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// AppRun.nextStarted returns the activity the splash started next.
		Intent next = AppRun.nextStarted(splash);
		assertEquals(SignupAndLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void gateChoicesShowTheirScreens() throws Exception {
		SignupAndLoginActivity gate = Robolectric.buildActivity(SignupAndLoginActivity.class).setup().get();
		View root = gate.getWindow().getDecorView();
		assertTrue(AppRun.visibleTexts(root).contains(gate.getString(R.string.gate_login)));

		gate.findViewById(R.id.login_option).performClick();
		AppRun.until(() -> gate.findViewById(R.id.login_button) != null && gate.findViewById(R.id.login_button).isShown());
		assertTrue(gate.findViewById(R.id.login_button).isShown());
		// The terms and privacy block is hidden on the login view.
		assertEquals(View.GONE, gate.findViewById(R.id.ll_terms_privacy).getVisibility());

		gate.findViewById(R.id.signup_button_on_login_view).performClick();
		AppRun.until(() -> gate.findViewById(R.id.setup_submit_button).isShown());
		assertTrue(gate.findViewById(R.id.setup_submit_button).isShown());

		gate.findViewById(R.id.login_button_on_signup_view).performClick();
		AppRun.until(() -> gate.findViewById(R.id.login_button).isShown());
		// The back key is sent with a null event. From the login view it returns to the page that
		// holds the skip option.
		gate.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		AppRun.until(() -> gate.findViewById(R.id.skip_option).isShown());
		assertTrue(gate.findViewById(R.id.skip_option).isShown());

		gate.findViewById(R.id.skip_option).performClick();
		Intent next = shadowOf(gate).getNextStartedActivity();
		assertEquals(DueDateSelectionActivity.class.getName(), next.getComponent().getClassName());
	}
}
