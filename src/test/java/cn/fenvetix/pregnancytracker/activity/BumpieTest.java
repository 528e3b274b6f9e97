/*
 * Robolectric tests of the bumpie feature: the weekly gallery tab on MainActivity, the creator
 * that opens BumpieCameraActivity and saves one Bumpie per week through SharedPreferencesUtil, the
 * camera screen itself, the photo content provider, and the detail screen's share, edit and
 * delete. Creator tests read the camera intent the creator starts, write a JPEG where its
 * EXTRA_OUTPUT points, and hand back a result through finishWith or takeBumpie. Saved bumpies are
 * then looked up by week in getBumpiesAsMap, and the tests read them right after the done click.
 */
package cn.fenvetix.pregnancytracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import cn.fenvetix.pregnancytracker.AppRun;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.util.Bumpie;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;
import cn.fenvetix.pregnancytracker.widget.EditTextWithHint;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BumpieTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from a visitor due 200 days ahead, which the first test expects to
		// show the gallery rather than the too-soon text.
		AppRun.visitorDueIn(200);
	}

	private static void writeJpeg(File file) throws Exception {
		// A 1200 by 1000 solid bitmap compressed at quality 90 gives a real JPEG file for the app
		// to decode.
		Bitmap photo = Bitmap.createBitmap(1200, 1000, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Opens the creator for the week; returns it with the camera intent it started. */
	private static ActivityController<BumpieCreateActivity> openCreator(int week) {
		Intent intent = new Intent().putExtra(BumpieCreateActivity.BUMPIE_WEEK_EXTRA, week);
		intent.setClassName("cn.fenvetix.pregnancytracker", BumpieCreateActivity.class.getName());
		// By the end of setup() the creator has started the camera screen, which the callers pick
		// up with getNextStartedActivity.
		return Robolectric.buildActivity(BumpieCreateActivity.class, intent).setup();
	}

	/** Hands the creator the camera's result, and saves the bumpie with the note. */
	private static void finishWith(ActivityController<BumpieCreateActivity> c, Intent camera, Intent result, String note) {
		BumpieCreateActivity create = c.get();
		// receiveResult matches the camera intent to the request it was started with and delivers
		// RESULT_OK to onActivityResult.
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, result);
		// The result is delivered before the resume, the same order the platform keeps when the
		// camera screen closes.
		c.pause().resume();
		EditTextWithHint noteView = (EditTextWithHint) create.findViewById(R.id.bumpie_edit_note);
		// If the note view never shows, the photo did not reach the note step and the test stops
		// here.
		assertTrue(AppRun.until(noteView::isShown));
		noteView.getEditText().setText(note);
		// Callers read the saved bumpie straight after this click, so the save has to complete
		// within it.
		create.findViewById(R.id.bumpie_done_button).performClick();
	}

	@Test
	public void tabShowsTheGalleryFromWeekFourAndTooSoonBefore() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.img_bumpie).performClick();
		// The first wait covers the gallery's inflation, so the second one can call isShown
		// without a null.
		AppRun.until(() -> main.findViewById(R.id.bumpie_calendar_grid) != null);
		assertTrue(AppRun.until(() -> main.findViewById(R.id.bumpie_calendar_grid).isShown()));

		// Replaces the member with one due 275 days ahead; the test name places that before week
		// four. A new MainActivity is built so that it reads the new due date.
		AppRun.visitorDueIn(275);
		MainActivity early = Robolectric.buildActivity(MainActivity.class).setup().get();
		early.findViewById(R.id.img_bumpie).performClick();
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(early.getWindow().getDecorView())
				.contains(early.getString(R.string.bumpie_too_soon))));
	}

	@Test
	public void cameraPhotoIsSavedPerWeekWithItsNote() throws Exception {
		ActivityController<BumpieCreateActivity> c = openCreator(11);
		// The creator goes straight to the camera screen, so its first started intent is the
		// camera's.
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(BumpieCameraActivity.class.getName(), camera.getComponent().getClassName());
		// Writes the JPEG to the path the creator put in EXTRA_OUTPUT, which is where a camera
		// result is read from.
		writeJpeg(new File(camera.getStringExtra(MediaStore.EXTRA_OUTPUT)));
		// The photo_source value from_camera points the creator at that output path instead of the
		// intent's data, which the gallery case uses.
		finishWith(c, camera, new Intent().putExtra("photo_source", "from_camera"), "Week eleven");

		Bumpie saved = SharedPreferencesUtil.getInstance().getBumpiesAsMap().get(11);
		assertEquals("Week eleven", saved.getNote());
		// Saving writes both a square photo and a thumbnail, and both files must exist on disk.
		assertTrue(new File(saved.getSquarePhotoPath()).exists());
		assertTrue(new File(saved.getThumbPhotoPath()).exists());
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void cameraAcceptWritesThePhotoAndReturnsIt() throws Exception {
		// The accepted photo must land at this path, which is passed as EXTRA_OUTPUT.
		File output = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "shot.jpg");
		Intent intent = new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output.getAbsolutePath())
				.setClassName("cn.fenvetix.pregnancytracker", BumpieCameraActivity.class.getName());
		BumpieCameraActivity cam = Robolectric.buildActivity(BumpieCameraActivity.class, intent).setup().get();
		View overlay = cam.findViewById(R.id.camera_overlay);
		assertNotNull(((android.widget.ImageView) overlay).getDrawable());
		// The toggle hides the overlay with INVISIBLE, and a second click shows it again.
		cam.findViewById(R.id.overlay_toggle).performClick();
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		cam.findViewById(R.id.overlay_toggle).performClick();
		assertTrue(overlay.isShown());
		File shot = new File(cam.getCacheDir(), "device.jpg");
		writeJpeg(shot);
		// The camera device answers the shutter with its callbacks.
		cam.onShutter();
		// onPictureTaken receives the JPEG bytes; the Camera argument is null.
		cam.onPictureTaken(java.nio.file.Files.readAllBytes(shot.toPath()), null);
		android.widget.ImageView preview = (android.widget.ImageView) cam.findViewById(R.id.capture_preview);
		Bitmap taken = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
		float[] matrix = new float[9];
		// The image matrix must scale the taken bitmap to the preview's width. For example, a
		// 600-pixel-wide bitmap in a 480-pixel preview needs MSCALE_X 0.8, since 600 × 0.8 = 480,
		// within the 1-pixel tolerance.
		preview.getImageMatrix().getValues(matrix);
		// Both widths must exceed 1, or a zero-size preview would pass the scale check trivially.
		assertTrue(preview.getWidth() > 1 && taken.getWidth() > 1);
		assertEquals(preview.getWidth(), taken.getWidth() * matrix[android.graphics.Matrix.MSCALE_X], 1f);
		cam.findViewById(R.id.camera_accept_button).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		assertEquals("from_camera", shadowOf(cam).getResultIntent().getStringExtra("photo_source"));
		// Accepting writes the picture to EXTRA_OUTPUT and returns from_camera as its
		// photo_source.
		assertTrue(output.length() > 0);
		assertTrue(cam.isFinishing());
	}

	@Test
	public void cameraOpenedAfterThePauseIsLetGoAndAnEarlyAcceptIsAnError() throws Exception {
		java.util.List<Runnable> background = new java.util.ArrayList<Runnable>();
		// Queues AsyncTask work instead of running it, so the test decides when the camera-opening
		// work runs: after the pause.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(background::add);
		Intent intent = new Intent().putExtra(MediaStore.EXTRA_OUTPUT, new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "early.jpg").getAbsolutePath())
				.setClassName("cn.fenvetix.pregnancytracker", BumpieCameraActivity.class.getName());
		ActivityController<BumpieCameraActivity> c = Robolectric.buildActivity(BumpieCameraActivity.class, intent).setup();
		// The user leaves before the camera is open.
		c.pause();
		// The queued tasks run on the test thread only after the pause.
		for (Runnable r : background) {
			r.run();
		}
		// Lets whatever those tasks posted to the main looper run.
		AppRun.idle(100);
		// Reads the private mCamera by reflection, so renaming that field breaks this test.
		java.lang.reflect.Field camera = BumpieCameraActivity.class.getDeclaredField("mCamera");
		camera.setAccessible(true);
		android.hardware.Camera held = (android.hardware.Camera) camera.get(c.get());
		// Either no camera was kept, or the one opened after the pause was released; a camera left
		// open while paused fails the test.
		assertTrue(held == null || shadowOf(held).isReleased());

		c.resume();
		// A shutter with no onPictureTaken leaves no picture to write, so accept must answer
		// RESULT_WRITE_ERROR and finish.
		c.get().onShutter();
		c.get().findViewById(R.id.camera_accept_button).performClick();
		assertEquals(BumpieCameraActivity.RESULT_WRITE_ERROR, shadowOf(c.get()).getResultCode());
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void creatorMadeAgainWhileTheCameraIsOpenSavesItsPhoto() throws Exception {
		ActivityController<BumpieCreateActivity> c = openCreator(13);
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		android.os.Bundle saved = new android.os.Bundle();
		// The creator saves its state and is destroyed while the camera screen is in front, as
		// when the system reclaims it.
		c.pause().stop().saveInstanceState(saved).destroy();
		writeJpeg(new File(camera.getStringExtra(MediaStore.EXTRA_OUTPUT)));

		Intent intent = new Intent().putExtra(BumpieCreateActivity.BUMPIE_WEEK_EXTRA, 13)
				.setClassName("cn.fenvetix.pregnancytracker", BumpieCreateActivity.class.getName());
		// Result delivery comes between start and postCreate/resume, matching the platform order
		// for a recreated activity.
		ActivityController<BumpieCreateActivity> again = Robolectric.buildActivity(BumpieCreateActivity.class, intent).create(saved).start();
		// callOnActivityResult with REQUEST_CODE_PHOTO is used because the new instance started no
		// intent that receiveResult could match.
		shadowOf(again.get()).callOnActivityResult(BumpieCreateActivity.REQUEST_CODE_PHOTO, Activity.RESULT_OK,
				new Intent().putExtra("photo_source", "from_camera"));
		again.postCreate(saved).resume().visible();
		EditTextWithHint noteView = (EditTextWithHint) again.get().findViewById(R.id.bumpie_edit_note);
		assertTrue(AppRun.until(noteView::isShown));
		again.get().findViewById(R.id.bumpie_done_button).performClick();
		// Passes only if the new instance finds the photo at the output path the destroyed
		// instance's camera intent named.
		assertNotNull(SharedPreferencesUtil.getInstance().getBumpiesAsMap().get(13));
	}

	@Test
	public void photoProviderServesTheFilesDir() throws Exception {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// The URI joins the provider's authority with a bare file name.
		Uri uri = Uri.parse("content://" + cn.fenvetix.pregnancytracker.provider.PhotoFileProvider.getAuthority(app) + "/p.jpg");
		try (java.io.OutputStream out = app.getContentResolver().openOutputStream(uri)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		// Writes through the resolver land under getFilesDir with the same name, and reads come
		// from the same file.
		assertEquals(3, new File(app.getFilesDir(), "p.jpg").length());
		try (java.io.InputStream in = app.getContentResolver().openInputStream(uri)) {
			assertEquals(3, in.readAllBytes().length);
		}
	}

	@Test
	public void galleryPhotoIsSaved() throws Exception {
		ActivityController<BumpieCreateActivity> c = openCreator(12);
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		File picked = new File(c.get().getCacheDir(), "picked.jpg");
		writeJpeg(picked);
		// For from_gallery, the picked file arrives as the intent's data URI rather than at
		// EXTRA_OUTPUT.
		finishWith(c, camera, new Intent().putExtra("photo_source", "from_gallery").setData(Uri.fromFile(picked)), "");
		assertNotNull(SharedPreferencesUtil.getInstance().getBumpiesAsMap().get(12));
	}

	@Test
	public void cameraWithoutAPictureShowsTheError() {
		ActivityController<BumpieCreateActivity> c = openCreator(11);
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		// No JPEG is written at EXTRA_OUTPUT, so the creator has no picture to load.
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("photo_source", "from_camera"));
		c.pause().resume();
		assertTrue(AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// Compares the literal message text, so a change to that string breaks the test.
		assertEquals("Bumpie creation failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(SharedPreferencesUtil.getInstance().getBumpiesAsMap().containsKey(11));
	}

	/**
	 * Runs the whole camera path for the week and returns the saved Bumpie, or null if none was
	 * stored.
	 */
	private static Bumpie takeBumpie(int week, String note) throws Exception {
		ActivityController<BumpieCreateActivity> c = openCreator(week);
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		writeJpeg(new File(camera.getStringExtra(MediaStore.EXTRA_OUTPUT)));
		finishWith(c, camera, new Intent().putExtra("photo_source", "from_camera"), note);
		return SharedPreferencesUtil.getInstance().getBumpiesAsMap().get(week);
	}

	private static com.actionbarsherlock.view.MenuItem menuItem(int id) {
		// A dynamic proxy answers getItemId with the id and every other method with null, which is
		// enough for an onOptionsItemSelected that looks only at the id; any other method with a
		// primitive return type would throw on that null.
		return (com.actionbarsherlock.view.MenuItem) java.lang.reflect.Proxy.newProxyInstance(
				BumpieTest.class.getClassLoader(), new Class<?>[] { com.actionbarsherlock.view.MenuItem.class },
				(proxy, method, args) -> "getItemId".equals(method.getName()) ? id : null);
	}

	@Test
	public void galleryTileAndDayPageShowTheBumpie() throws Exception {
		takeBumpie(11, "Hello");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The day page shows a week's bumpie on the week's first day, and a tap opens it.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager);
		// The test expects the page three back from the starting one to be the first day of week
		// 11, the week the bumpie was saved for.
		pager.setCurrentItem(pager.getCurrentItem() - 3);
		// Gives the pager time to scroll and lay out the newly current page.
		AppRun.idle(1500);
		boolean shown = false;
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.view.View page = pager.getChildAt(i);
			// Pager children are not in page order, so the current page is the one whose left edge
			// equals currentItem times the pager width.
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				shown = page.findViewById(R.id.bumpie_insert_thumb) != null && page.findViewById(R.id.bumpie_insert_thumb).isShown();
				android.view.ViewGroup rows = (android.view.ViewGroup) page.findViewById(R.id.content_layout);
				// The last row of the page's content_layout is the bumpie row, and its click
				// should open the detail screen for week 11.
				rows.getChildAt(rows.getChildCount() - 1).performClick();
			}
		}
		assertTrue(shown);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(BumpieDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(11, opened.getIntExtra(BumpieDetailActivity.EXTRA_WEEK, 0));
		main.findViewById(R.id.img_bumpie).performClick();
		AppRun.until(() -> main.findViewById(R.id.bumpie_calendar_grid) != null && main.findViewById(R.id.bumpie_calendar_grid).isShown());
		android.view.View tile = main.findViewById(R.id.bumpie_calendar_grid).findViewById(R.id.bumpie_image);
		assertTrue(tile != null && tile.isShown());
	}

	@Test
	public void detailSharesEditsAndDeletesTheBumpie() throws Exception {
		Bumpie bumpie = takeBumpie(11, "First note");
		((cn.fenvetix.pregnancytracker.MPTApplication) org.robolectric.RuntimeEnvironment.getApplication()).initData();
		Intent intent = new Intent().putExtra(BumpieDetailActivity.EXTRA_WEEK, 11)
				.setClassName("cn.fenvetix.pregnancytracker", BumpieDetailActivity.class.getName());
		BumpieDetailActivity detail = Robolectric.buildActivity(BumpieDetailActivity.class, intent).setup().get();
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(detail.getWindow().getDecorView()).contains("First note")));

		// A device has its public Pictures folder; the share puts its picture in a folder there.
		android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).mkdirs();
		detail.onOptionsItemSelected(menuItem(R.id.menu_item_share));
		assertTrue(AppRun.until(() -> {
			// peek leaves the intent queued, so polling does not use it up; getNextStartedActivity
			// below then takes it.
			Intent next = shadowOf(detail).peekNextStartedActivity();
			return next != null && Intent.ACTION_SEND.equals(next.getAction());
		}));
		assertNotNull(shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));

		// A share image that can't be written is reported: here a plain file stands where the share
		// folder goes.
		File shares = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "BumpieShares");
		// Sorting paths in reverse puts children before their parents, so files are deleted before
		// their folders and the share folder itself is removed.
		try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(shares.toPath())) {
			walk.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
		// createNewFile returns true only if nothing was left at that path, which shows that the
		// deletion succeeded.
		assertTrue(shares.createNewFile());
		detail.onOptionsItemSelected(menuItem(R.id.menu_item_share));
		assertTrue(AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		assertEquals(detail.getString(R.string.error_bumpie_share_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Dismissed so that the next dialog the test reads is the delete confirmation.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		detail.onOptionsItemSelected(menuItem(R.id.menu_item_edit));
		// The edit screen is built from the intent the detail screen started; the detail screen
		// must then show the new note on its own.
		BumpieEditActivity edit = AppRun.start(shadowOf(detail).getNextStartedActivity());
		((EditText) edit.findViewById(R.id.note_edit_text)).setText("Second note");
		edit.findViewById(R.id.bumpie_done_button).performClick();
		assertEquals("Second note", SharedPreferencesUtil.getInstance().getBumpiesAsMap().get(11).getNote());
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(detail.getWindow().getDecorView()).contains("Second note")));

		detail.onOptionsItemSelected(menuItem(R.id.menu_item_delete));
		// Confirms the delete through the dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the delete run before the checks.
		AppRun.idle(100);
		assertFalse(SharedPreferencesUtil.getInstance().getBumpiesAsMap().containsKey(11));
		// Deleting a bumpie also removes its square photo file.
		assertFalse(new File(bumpie.getSquarePhotoPath()).exists());
		assertTrue(detail.isFinishing());
	}
}
