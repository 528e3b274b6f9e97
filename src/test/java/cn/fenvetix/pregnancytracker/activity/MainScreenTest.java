/*
 * These tests drive the main screen under Robolectric. Each test starts with a local content
 * server and a visitor whose due date is 200 days away, then builds MainActivity and waits for its
 * day pager. The helpers read the pager, the date tip and the day page on screen, and find a
 * content row by its title, so a test can move between days and act on one row. The tests check
 * that the date strip and the pager stay in step, that the tab buttons work, how many rows a day
 * page gets, that articles and the picture of the day open, and that a ticked checklist row
 * outlives its page.
 */
package cn.fenvetix.pregnancytracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.AppRun;
import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private MPTApplication app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// The server is started before the activity is built, so anything the screen asks for
		// during setup has a server to answer it.
		AppRun.server();
		app = AppRun.visitorDueIn(200);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The pager may not exist right after setup, so the wait keeps pager() and dayPage() from
		// seeing null.
		AppRun.until(() -> main.findViewById(R.id.viewpager) != null);
	}

	/**
	 * The view is looked up on every call, so once main is replaced by a new activity, as in the
	 * artifact test, this returns the new activity's pager.
	 */
	private ViewPager pager() {
		return (ViewPager) main.findViewById(R.id.viewpager);
	}

	private String tip() {
		return ((TextView) main.findViewById(R.id.tv_date_tip)).getText().toString();
	}

	/** The shown day page, the pager's page at its current item. */
	private View dayPage() {
		ViewPager pager = pager();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// A child counts as the shown page when its left edge equals currentItem times the
			// pager width; with item 5 and width 480, the match is the child at left 2400. The
			// method returns null while no child sits there, and callers wait on that.
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return page;
			}
		}
		return null;
	}

	private View rowWithTitle(View page, String title) {
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.content_layout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Rows without a tv_title view are skipped. The title must match exactly, and the
			// method returns null when no row matches.
			TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.tv_title);
			if (t != null && title.equals(t.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void todayIsSelectedAndStripAndPagerMoveTogether() {
		int today = app.getDaysInfo().getTodayPos();
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
		assertEquals(today, gallery.getSelectedItemPosition());
		assertEquals(today, pager().getCurrentItem());
		assertTrue(app.getDayList().get(today).isSelected());
		// The tip is passed as the failure message so a mismatch shows the text that was actually
		// displayed.
		assertTrue(tip(), tip().contains("距分娩200天"));

		// Moving three days ahead lowers the day count in the tip by three, from 200 to 197.
		pager().setCurrentItem(today + 3);
		AppRun.until(() -> gallery.getSelectedItemPosition() == today + 3);
		assertEquals(today + 3, gallery.getSelectedItemPosition());
		assertTrue(tip().contains("距分娩197天"));
		// The left go-today control shows while a later day is displayed, and the right one shows
		// while an earlier day is displayed, as the end of this test checks.
		View goToday = main.findViewById(R.id.layout_left_go_today);
		assertTrue(goToday.isShown());

		goToday.performClick();
		AppRun.until(() -> pager().getCurrentItem() == today);
		assertEquals(today, pager().getCurrentItem());
		assertFalse(goToday.isShown());

		// Selecting in the gallery must drive the pager too, the reverse of the step above.
		gallery.setSelection(today - 2);
		AppRun.until(() -> pager().getCurrentItem() == today - 2);
		assertEquals(today - 2, pager().getCurrentItem());
		assertTrue(main.findViewById(R.id.layout_right_go_today).isShown());
	}

	@Test
	public void tabButtonsShowTheirTabs() {
		assertTrue(main.findViewById(R.id.img_home).isActivated());
		main.findViewById(R.id.img_more).performClick();
		AppRun.until(() -> main.findViewById(R.id.menu_list) != null && main.findViewById(R.id.menu_list).isShown());
		assertTrue(main.findViewById(R.id.img_more).isActivated());
		assertFalse(main.findViewById(R.id.img_home).isActivated());
		assertFalse(main.findViewById(R.id.viewpager).isShown());
		main.findViewById(R.id.img_home).performClick();
		AppRun.until(() -> main.findViewById(R.id.viewpager).isShown());
		assertTrue(main.findViewById(R.id.viewpager).isShown());

		// A new activity is recreated to check that recreation still leaves exactly four tab pages
		// and adds no duplicates.
		org.robolectric.android.controller.ActivityController<MainActivity> controller =
				Robolectric.buildActivity(MainActivity.class).setup();
		controller.recreate();
		assertEquals(4, ((ViewGroup) controller.get().findViewById(R.id.tab_content)).getChildCount());
	}

	@Test
	public void dayPagesShowEveryArtifactAndBearARefreshAfterTheirViewsAreGone() throws Exception {
		// A refresh posted to day pages that the pager then drops runs after their views are gone.
		int today = app.getDaysInfo().getTodayPos();
		// sendBroadcastSync delivers to receivers before it returns. The jump of ten days without
		// animation then makes the pager drop the pages around today, and the idle lets the posted
		// refresh run after them. The test fails here only if something throws.
		android.support.v4.content.LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("bumpie-create-broadcast"));
		pager().setCurrentItem(today + 10, false);
		AppRun.idle(500);

		// Today gets more artifacts than the four pooled rows.
		cn.fenvetix.pregnancytracker.bean.preg.Day day = app.getCurrentDay();
		// The artifact DAO is opened on the database named "data", so the test writes where the
		// day pages read.
		com.j256.ormlite.dao.Dao<cn.fenvetix.pregnancytracker.bean.preg.LocalArtifact, ?> dao = new cn.fenvetix.pregnancytracker.db.BaseSqliterHelper<cn.fenvetix.pregnancytracker.bean.preg.LocalArtifact>(
				main, "data", cn.fenvetix.pregnancytracker.bean.preg.LocalArtifact.class).getLocalDao();
		// Counts the artifacts already stored for today's week and day of week, so the expected
		// row count does not depend on the seed.
		int before = dao.queryForFieldValues(java.util.Map.of("week", (Object) day.getWeek(), "day_of_week", day.getDayOfWeek())).size();
		// Three extra text artifacts are added, each using its category as its title and teaser,
		// so a row can later be found by that text.
		for (String category : new String[] { "轻松一刻", "小提示", "健康护理" }) {
			cn.fenvetix.pregnancytracker.bean.preg.LocalArtifact extra = new cn.fenvetix.pregnancytracker.bean.preg.LocalArtifact();
			extra.setWeek(day.getWeek());
			extra.setDayOfWeek(day.getDayOfWeek());
			extra.setCategory(category);
			extra.setTitle(category);
			extra.setTeaser(category);
			extra.setArtifactType("text");
			dao.create(extra);
		}
		// A new activity is built so its day page is filled from the updated table. Assigning it
		// to main makes the helpers use it.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRun.until(() -> dayPage() != null);
		// The day's picture takes the header, not a row.
		assertEquals(before + 3 - 1, ((ViewGroup) dayPage().findViewById(R.id.content_layout)).getChildCount());
		assertTrue(rowWithTitle(dayPage(), "健康护理") != null);
	}

	@Test
	public void articleRowOpensItsBodyFromTheServer() throws Exception {
		View page = dayPage();
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.content_layout);
		AppRun.until(() -> rows.getChildCount() > 0);
		rows.getChildAt(0).performClick();
		// getNextStartedActivity only returns the intent the click started. AppRun.start below is
		// what actually launches the detail screen.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());

		ArticleDetailActivity article = AppRun.start(detail);
		android.webkit.WebView body = (android.webkit.WebView) article.findViewById(R.id.wv_article_content);
		assertTrue(AppRun.until(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null));
		// The article body should mention week 11, the week the seeded visitor's today falls in.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("week 11"));
	}

	@Test
	public void pictureOfTheDayOpensTheFetalWeekPage() throws Exception {
		// The seed has an image picture on days 1, 2, 6 and 7 of each week.
		int day6 = app.getDaysInfo().getTodayPos() + 6 - app.getCurrentDay().getDayOfWeek();
		pager().setCurrentItem(day6);
		AppRun.until(() -> dayPage() != null);
		View page = dayPage();
		page.findViewById(R.id.layout_day_img).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageArtifactDetailActivity.class.getName(), detail.getComponent().getClassName());

		ImageArtifactDetailActivity week = AppRun.start(detail);
		android.webkit.WebView web = (android.webkit.WebView) week.findViewById(R.id.image_artifact_detail_webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Week 11"));
		// The down button moves to week 12 and the up button returns to week 11. The step back is
		// checked without waiting.
		week.findViewById(R.id.BTNimage_artifact_detail_down).performClick();
		AppRun.until(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Week 12"));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Week 12"));
		week.findViewById(R.id.BTNimage_artifact_detail_up).performClick();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Week 11"));
	}

	@Test
	public void tickedChecklistRowIsStored() {
		int today = app.getDaysInfo().getTodayPos();
		String checklist = "本周孕动建议";
		int target = -1;
		// Scans at most seven days from today and stops at the first day whose page has the
		// checklist row.
		for (int pos = today; pos < today + 7 && target < 0; pos++) {
			pager().setCurrentItem(pos);
			AppRun.until(() -> dayPage() != null);
			if (rowWithTitle(dayPage(), checklist) != null) {
				target = pos;
			}
		}
		assertTrue("no checklist row in the seeded week", target >= 0);
		CheckBox box = (CheckBox) rowWithTitle(dayPage(), checklist).findViewById(R.id.checkbox);
		// Pending work gets 1.5 seconds to run before the box is ticked.
		AppRun.idle(1500);
		box.performClick();
		assertTrue(box.isChecked());

		// Moving five days away and back lets the pager drop the target page, so the tick seen
		// afterwards has to come from storage, not from the old view.
		pager().setCurrentItem(target + 5);
		AppRun.idle(1500);
		pager().setCurrentItem(target);
		AppRun.until(() -> rowWithTitle(dayPage(), checklist) != null);
		CheckBox again = (CheckBox) rowWithTitle(dayPage(), checklist).findViewById(R.id.checkbox);
		assertTrue(AppRun.until(again::isChecked));
	}
}
