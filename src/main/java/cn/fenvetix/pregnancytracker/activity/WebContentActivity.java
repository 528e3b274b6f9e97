/*
 * Shows the web page named by the EXTRA_URL extra in a BcWebView after adding a referral query
 * parameter. Page load progress drives the window progress bar, and the page title becomes the
 * activity title. Links the base BcWebViewClient does not handle are passed through handler and
 * opened as ACTION_VIEW intents. File requests from the page are answered through a
 * camera-or-gallery chooser. The pending ValueCallback is kept in mUploadMsg until the cancel
 * listener or onActivityResult answers it.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.provider.PhotoFileProvider;
import cn.fenvetix.pregnancytracker.util.LogUtil;
import cn.fenvetix.pregnancytracker.view.BcWebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class WebContentActivity extends BaseActivity implements BcWebView.FileChooserListener {

	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TRACKING_PAGE_NAME = "extra_tracking_page_name";

	private static final int UPLOAD_FROM_CAMERA = 1;
	private static final int UPLOAD_FROM_LIBRARY = 2;

	private static final int START_EXTERNAL_INTENT = 1;

	String url;
	String back;

	private BcWebView contentWebview;

	private LogUtil log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setView.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setProgress(0);
		setProgressBarVisibility(true);

		url = getIntent().getStringExtra(EXTRA_URL);
		back = getIntent().getStringExtra("back");
		super.onCreate(savedInstanceState);
		setView(R.layout.web_content);
		hideHeader();
		log = LogUtil.getInstance();

		if (url == null) {
			log.i(new Exception("url is null"));
		}
		log.e("url = " + url);
		setTitle(url);
		contentWebview = (BcWebView) findViewById(R.id.webcontent_view);
		setupWebView(contentWebview);
		contentWebview.loadUrl(getUrl(url));
	}

	/**
	 * A URL without '?' gets "?scid=Android_MPT_Referral" added; one that already has a query gets
	 * "&scid=Android_MPT_Referral" instead.
	 */
	private String getUrl(String url) {

		int indexFaq = url.indexOf("?");
		if (-1 == indexFaq) {
			url += "?";
		} else {
			url += "&";
		}

		url += "scid=Android_MPT_Referral";

		return url;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void reload() {
		// noop
	}

	/**
	 * The refresh item added here is handled in onOptionsItemSelected by reloading the web view.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, R.id.option_refresh, 0, R.string.menu_refresh).setIcon(
				android.R.drawable.ic_menu_rotate);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		if (item.getItemId() == R.id.option_refresh) {
			contentWebview.reload();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Returns the tracking page name from the starting intent, or null when the extra was not
	 * supplied.
	 */
	public String getOmniturePageName() {
		return getIntent().getStringExtra(EXTRA_TRACKING_PAGE_NAME);
	}

	/**
	 * Builds a one-entry map holding the URL read in onCreate.
	 */
	public Map<String, String> getFlurryParams() {
		return new HashMap<String, String>(1) {
			{
				put("url", url);
			}
		};
	}

	/**
	 * Back walks the web view's history first, and the activity handles it only when there is no
	 * page to go back to.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && contentWebview.canGoBack()) {
			contentWebview.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	private void setupWebView(BcWebView webView) {
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new BcWebView.BcWebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				log.e(failingUrl);
				log.e(errorCode + ": " + description);
			}

			// A null URL returns false so the WebView loads it itself. When the base client does
			// not handle the URL, it is sent to handler to open externally and true stops the
			// WebView from loading it.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = true;
				log.v("shouldOverrideUrlLoading(" + view.getOriginalUrl() + ", " + url + ")");
				if (url == null) {
					handled = false;
				} else if (!super.shouldOverrideUrlLoading(view, url)) {
					Uri uri = Uri.parse(url);
					Message msg = new Message();
					msg.obj = uri;
					msg.what = START_EXTERNAL_INTENT;
					handler.sendMessage(msg);
				}

				return handled;

			}
		});
		webView.setWebChromeClient(new BcWebView.BcWebChromeClient(this) {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// updates the horizontal window progress bar (Android standard
				// way)
				getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress * 100);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitle(title);
			}
		});
	}

	/**
	 * Opens the URI in another app; if no app can handle it, the failure is only logged.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (START_EXTERNAL_INTENT == msg.what) {
				Intent intent = new Intent(Intent.ACTION_VIEW, (Uri) msg.obj);

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					log.e(msg.obj.toString() + ": " + anfe.getMessage());
				}
			}
		}
	};

	/**
	 * A result other than RESULT_OK answers any pending callback with null. For an OK result, the
	 * camera case returns the URI the camera wrote to and the library case returns the picked
	 * item's data. The stored callback and output URI are then cleared, except when a library
	 * result has no intent, which returns before clearing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (RESULT_OK != resultCode) {
			if (mUploadMsg != null) {
				mUploadMsg.onReceiveValue(null);
				mUploadMsg = null;
			}
			return;
		}

		if ((UPLOAD_FROM_CAMERA == requestCode || UPLOAD_FROM_LIBRARY == requestCode)
				&& (mUploadMsg == null)) {
			return;
		}

		if (UPLOAD_FROM_CAMERA == requestCode) {
			if (mFileUploadOutputUri != null) {
				mUploadMsg.onReceiveValue(mFileUploadOutputUri);
			}
		} else if (UPLOAD_FROM_LIBRARY == requestCode) {

			if (null == intent) {
				return;
			}

			Uri result = intent.getData();
			if (result != null) {
				mUploadMsg.onReceiveValue(intent.getData());
			}
		}

		mUploadMsg = null;
		mFileUploadOutputUri = null;
	}

	/**
	 * Set in onFileRequested and answered, then cleared, by the cancel listener or
	 * onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMsg;

	/**
	 * The dialog's item 0 opens the camera and item 1 the gallery; cancelling the dialog answers
	 * the page with null.
	 */
	@Override
	public void onFileRequested(ValueCallback<Uri> uploadMsg) {
		this.mUploadMsg = uploadMsg;

		final String[] addPhoto = { getResources().getString(R.string.add_photo_from_camera),
				getResources().getString(R.string.add_photo_from_library) };

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Add Photo");
		dialog.setItems(addPhoto, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (id == 0) {
					addPhotoFromCamera();
				}
				if (id == 1) {
					addPhotoFromGallery();
				}
			}

		});

		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mUploadMsg.onReceiveValue(null);
				mUploadMsg = null;
			}
		});
		dialog.show();
	}

	/**
	 * The content URI handed to the camera as EXTRA_OUTPUT and read back in onActivityResult.
	 */
	private Uri mFileUploadOutputUri;

	private void addPhotoFromCamera() {
		mFileUploadOutputUri = getTempUri();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// These flags let the camera app write to and read from the provider URI.
		intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUploadOutputUri);
		startActivityForResult(intent, UPLOAD_FROM_CAMERA);
	}

	/**
	 * Only the file name is used: with 1000 milliseconds it is "tmpwebphoto_1000.jpg", added after
	 * the PhotoFileProvider authority. No file is created here.
	 */
	private Uri getTempUri() {

		String filename = "webphoto_" + DateTime.now().getMillis() + ".jpg";
		File tempFile = new File(getFilesDir(), "tmp" + filename);
		return Uri.parse("content://" + PhotoFileProvider.getAuthority(this) + "/"
				+ tempFile.getName());
	}

	/**
	 * Asks for any openable image through ACTION_GET_CONTENT; the result comes back under
	 * UPLOAD_FROM_LIBRARY.
	 */
	private void addPhotoFromGallery() {
		Intent i = new Intent();

		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);

		startActivityForResult(i, UPLOAD_FROM_LIBRARY);
	}
}
