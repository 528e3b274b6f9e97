/*
 * Runs the app's real start path once and prints where it lands. The server comes first so that
 * the splash's requests are answered, then an optional visitor is stored, then the splash's
 * routing intent is caught and started. The landed activity's visible texts are printed only once
 * its decor view shows.
 */
package cn.fenvetix.pregnancytracker;

import android.app.Activity;
import android.content.Intent;

import cn.fenvetix.pregnancytracker.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): starts the launcher activity with the real application, runs the main
 * looper until the splash has routed, and prints the screen it lands on. With -DdueInDays=N it
 * starts as a visitor whose due date lies N days ahead. It asserts nothing, and the plain test run
 * skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AppRun.server();
		String dueInDays = System.getProperty("dueInDays");
		// parseInt throws on a value that is not a number, which fails the run before the splash
		// is built.
		if (dueInDays != null) {
			AppRun.visitorDueIn(Integer.parseInt(dueInDays));
		}
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = AppRun.nextStarted(splash);
		// If the splash started nothing within ten seconds, next is null and start() fails on it.
		Activity landed = AppRun.start(next);
		AppRun.until(() -> landed.getWindow().getDecorView().isShown());
		System.out.println("Landed on: " + landed.getClass().getName());
		for (String text : AppRun.visibleTexts(landed.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
