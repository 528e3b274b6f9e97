/*
 * Robolectric tests of the knowledge section, run against the ContentServer from AppRun.server():
 * the hot-tags view on MainActivity, ArticleListActivity for a tag, and ArticleDetailActivity for
 * each content type. The expected titles, counts, texts and URLs are the ones ContentService
 * serves for these tags. openList and openDetail build activities from intents the way a tap
 * would, and body reads the HTML last loaded into the detail's WebView. The last test stops the
 * server and drops the reply cache to reach the error view, then restarts the server and reloads.
 */
package cn.fenvetix.pregnancytracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.AppRun;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.ArticlesItem;
import cn.fenvetix.pregnancytracker.http.HttpResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.visitorDueIn(200);
	}

	/**
	 * Depth-first search for an exact text match that returns the first hit, hidden views
	 * included, unlike visibleTexts.
	 */
	private static View findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private MainActivity openKnowledge() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tags load after the click, so callers wait for them with until.
		main.findViewById(R.id.img_knowledge).performClick();
		return main;
	}

	private ArticleListActivity openList(String tag) {
		Intent intent = new Intent().setClassName("cn.fenvetix.pregnancytracker", ArticleListActivity.class.getName())
				.putExtra("tag", tag);
		return Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
	}

	/** Opens the detail page of the list's item at the position, as a tap does. */
	private ArticleDetailActivity openDetail(ArticleListActivity list, int position) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.load_more_list);
		// The click passes no view, and the position doubles as the item id.
		lv.performItemClick(null, position, position);
		// Builds the detail screen from the intent the list started; if no item started one,
		// start() fails on the null.
		return AppRun.start(shadowOf(list).getNextStartedActivity());
	}

	private static String body(ArticleDetailActivity a) {
		// Only the last load is kept, so after a slide change this holds the new slide.
		return shadowOf((WebView) a.findViewById(R.id.wv_article_content)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void hotTagsShowAndATagOpensItsList() {
		MainActivity main = openKnowledge();
		View root = main.getWindow().getDecorView();
		assertTrue(AppRun.until(() -> findText(root, "Nutrition") != null));
		assertTrue(findText(root, "Pregnancy").isShown());
		java.util.List<String> texts = AppRun.visibleTexts(root);
		for (String tag : new String[] { "Nutrition", "Checkups", "Exercise", "Sleep", "Feeding" }) {
			// Each tag must appear exactly once among the visible texts, so a tag shown twice
			// fails the test.
			assertEquals(tag, 1, java.util.Collections.frequency(texts, tag));
		}
		findText(root, "Feeding").performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("Feeding", list.getStringExtra("tag"));
		ListView lv = (ListView) openList("Checkups").findViewById(R.id.load_more_list);
		assertTrue(AppRun.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
	}

	@Test
	public void listLoadsTheNextPageAtItsEndAndStopsWhenNoneIsLeft() {
		ArticleListActivity list = openList("Nutrition");
		ListView lv = (ListView) list.findViewById(R.id.load_more_list);
		// Five items means the list has fetched further pages up to its end; the two-second idle
		// and unchanged count afterward show it fetches nothing more once none is left.
		assertTrue(AppRun.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5));
		AppRun.idle(2000);
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals("Eating for two", ((ArticlesItem) lv.getAdapter().getItem(0)).getTitle());
		assertEquals("Drink enough water", ((ArticlesItem) lv.getAdapter().getItem(4)).getTitle());
	}

	@Test
	public void eachContentTypeOpensItsDetailPage() throws Exception {
		ArticleListActivity list = openList("Nutrition");
		ListView lv = (ListView) list.findViewById(R.id.load_more_list);
		AppRun.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);

		// Positions 0 to 4 hold one item of each content type in the order the Nutrition list
		// serves them: article, video, answer, slides and advice.
		ArticleDetailActivity article = openDetail(list, 0);
		assertTrue(body(article).contains("Eating for two: what to know."));
		findText(article.getWindow().getDecorView(), "More on nutrition").performClick();
		Intent web = shadowOf(article).getNextStartedActivity();
		assertEquals(WebContentActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.pregnancytracker.example/e200100", web.getStringExtra("url"));

		ArticleDetailActivity video = openDetail(list, 1);
		video.findViewById(R.id.img_play).performClick();
		assertTrue(video.findViewById(R.id.video_view).isShown());
		assertEquals("http://www.pregnancytracker.example/video/breakfast.mp4",
				shadowOf((android.widget.VideoView) video.findViewById(R.id.video_view)).getVideoPath());

		ArticleDetailActivity answer = openDetail(list, 2);
		assertEquals("Answered by Dr. Li, obstetrician",
				((TextView) answer.findViewById(R.id.tv_article_author)).getText().toString());

		ArticleDetailActivity slides = openDetail(list, 3);
		assertTrue(body(slides).contains("Spinach"));
		// Slides start on Spinach, so previous goes back to Red meat, next returns to Spinach, and
		// next again reaches Beans.
		slides.findViewById(R.id.img_privious).performClick();
		assertTrue(body(slides).contains("Red meat"));
		slides.findViewById(R.id.img_next).performClick();
		assertTrue(body(slides).contains("Spinach"));
		slides.findViewById(R.id.img_next).performClick();
		assertTrue(body(slides).contains("Beans"));

		ArticleDetailActivity advice = openDetail(list, 4);
		CheckBox box = (CheckBox) advice.findViewById(R.id.checkbox);
		assertFalse(box.isChecked());
		box.performClick();
		assertTrue(box.isChecked());
		assertTrue(body(advice).contains("Drink enough water"));
	}

	/** A reply without the payload object, as an error reply would be. */
	private static HttpResult noPayload() {
		HttpResult reply = new HttpResult();
		// Holds only an errors array, with no payload object for the pages to read.
		reply.setResult("{\"errors\":[\"notFound\"]}");
		return reply;
	}

	@Test
	public void pagesShowTheirErrorViewForAReplyWithoutPayloadAndBearItemsWithoutContent() throws Exception {
		ArticleListActivity empty = openList("NoSuchTag");
		// Idles first so the page's own request has settled before the reply is handed to it
		// directly.
		AppRun.idle(500);
		empty.onSuccess(noPayload());
		assertTrue(empty.findViewById(R.id.tv_reload).isShown());

		ArticleListActivity list = openList("Nutrition");
		ListView lv = (ListView) list.findViewById(R.id.load_more_list);
		AppRun.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		ArticleDetailActivity article = openDetail(list, 0);
		article.onSuccess(noPayload());
		assertTrue(article.findViewById(R.id.tv_reload).isShown());

		ArticlesItem noSlides = new ArticlesItem();
		// Content type 3 is the slides type, as position 3 above shows; this item carries no
		// slides, so next and previous must not throw.
		noSlides.setContentTypeIndex(3);
		noSlides.setTitle("No slides");
		Intent intent = new Intent().setClassName("cn.fenvetix.pregnancytracker", ArticleDetailActivity.class.getName())
				.putExtra(ArticlesItem.class.getSimpleName(), noSlides);
		ArticleDetailActivity slides = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		slides.findViewById(R.id.img_next).performClick();
		slides.findViewById(R.id.img_privious).performClick();

		// A detail page opened with no item extra must survive setup and destroy.
		Robolectric.buildActivity(ArticleDetailActivity.class, new Intent()).setup().destroy();
	}

	@Test
	public void tagsPageShowsItsErrorViewWhileTheServerIsDownAndReloads() throws Exception {
		// A new install has no cached replies; HttpReqClient keeps its cache open in a static,
		// past the data dir of an earlier test, so it is dropped here.
		java.lang.reflect.Field cache = cn.fenvetix.pregnancytracker.http.HttpReqClient.class.getDeclaredField("httpResultDB");
		// A static field takes null as its target object.
		cache.setAccessible(true);
		cache.set(null, null);
		// With the server down and no cached replies, the tags request fails and the error view
		// must appear.
		AppRun.stopServer();
		MainActivity main = openKnowledge();
		View root = main.getWindow().getDecorView();
		assertTrue(AppRun.until(() -> main.findViewById(R.id.tv_reload) != null && main.findViewById(R.id.tv_reload).isShown()));

		// Brings the server back, so the reload click fetches the tags successfully.
		AppRun.server();
		main.findViewById(R.id.tv_reload).performClick();
		assertTrue(AppRun.until(() -> findText(root, "Nutrition") != null));
		// After a successful reload, the error view is either removed or hidden.
		assertTrue(main.findViewById(R.id.tv_reload) == null || !main.findViewById(R.id.tv_reload).isShown());
	}
}
