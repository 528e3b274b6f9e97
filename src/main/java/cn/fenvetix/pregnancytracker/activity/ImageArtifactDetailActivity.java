/*
 * Shows fetal development content for one pregnancy week, full screen, in a WebView. The week and
 * an artifact id arrive as intent extras, and the screen closes when either is missing or the
 * week's content can't be loaded. The up and down buttons, D-pad left and right, and horizontal
 * flings all change the week, the last two by clicking the buttons. Each change goes through
 * loadDeltaWeekData, which steps back again if the new week has no content. Week content is a raw
 * resource named after the week number. It is placed into an HTML template string together with a
 * viewport string and a photo caption. The current week also supplies an analytics page name and
 * parameter map.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class ImageArtifactDetailActivity extends BaseActivity {
	WebView imageArtifactDetailView;
	int weeksInPregnancy;
	TextView titleTV;
	ImageButton upBTN;
	ImageButton downBTN;
	GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	/**
	 * Swipe limits used in onFling, in pixels and pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * For week 12, format yields "Fetal Dev Pages | Week 12".
	 */
	final static String OMNITURE_PAGENAME_PATTERN = "Fetal Dev Pages | Week {0,number,integer}";
	static MessageFormat omnitureFormat = new MessageFormat(OMNITURE_PAGENAME_PATTERN);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hides the status bar; the flags are set before the layout is inflated.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);

		// -1 when the extra is absent, which the check below treats as invalid.
		long artifactId = getIntent().getLongExtra("artifactId", -1);

		setContentView(R.layout.image_artifact_detail);

		imageArtifactDetailView = (WebView) findViewById(R.id.image_artifact_detail_webview);
		WebSettings webSettings = imageArtifactDetailView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		weeksInPregnancy = getIntent().getIntExtra("weeksInPregnancy", -1);

		// loadData runs first, even with week -1. finish() only schedules the close, so the button
		// and swipe setup below still runs.
		if (!loadData() || weeksInPregnancy < 0 || artifactId < 0) {
			finish();
		}

		setupSwipe();

		upBTN = (ImageButton)findViewById(R.id.BTNimage_artifact_detail_up);
		downBTN = (ImageButton)findViewById(R.id.BTNimage_artifact_detail_down);
		
		upBTN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageArtifactDetailActivity.this.loadDeltaWeekData(-1);
				
				// After the step, up is disabled, with its tapped drawable, below week 3 and down
				// above week 40. For example, going up from week 3 to week 2 disables up.
				if (3 > ImageArtifactDetailActivity.this.weeksInPregnancy) {
					upBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_up_tap));
					upBTN.setClickable(false);										
				} else {
					upBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_up));
					upBTN.setClickable(true);														
				}
				
				if (40 < ImageArtifactDetailActivity.this.weeksInPregnancy) {
					downBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_down_tap));
					downBTN.setClickable(false);										
				} else {
					downBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_down));
					downBTN.setClickable(true);														
				}
			}
		});
		downBTN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageArtifactDetailActivity.this.loadDeltaWeekData(1);
				
				// Same button-state rule as the up handler, applied after stepping forward.
				if (3 > ImageArtifactDetailActivity.this.weeksInPregnancy) {
					upBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_up_tap));
					upBTN.setClickable(false);										
				} else {
					upBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_up));
					upBTN.setClickable(true);														
				}
				
				if (40 < ImageArtifactDetailActivity.this.weeksInPregnancy) {
					downBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_down_tap));
					downBTN.setClickable(false);										
				} else {
					downBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_down));
					downBTN.setClickable(true);														
				}
			}
		});
		// Initial button state for the week passed in, using the same thresholds as the click
		// handlers.
		if (3 > weeksInPregnancy) {
			upBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_up_tap));
			upBTN.setClickable(false);										
		} else {
			upBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_up));
			upBTN.setClickable(true);														
		}
		
		if (40 < weeksInPregnancy) {
			downBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_down_tap));
			downBTN.setClickable(false);										
		} else {
			downBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_down));
			downBTN.setClickable(true);														
		}

		titleTV = (TextView)findViewById(R.id.TVimage_artifact_title);
	}

	/**
	 * Returns false without touching the WebView when the content is missing, empty or failed to
	 * read. Otherwise it fills the template with viewport, content and caption, loads it, and
	 * returns true.
	 */
	boolean loadData() {
		boolean loaded = false;
		String developmentData = null;
		try {
			developmentData = getDevelopmentData();
		} catch (IOException ioe) {
			log.e(ioe.getMessage());
		}

		if (null == developmentData || 0 == developmentData.length()) {
			return loaded;
		}

		Resources res = getResources();

		String viewport = res.getString(R.string.fetaldev_webview_viewport);
		log.e("viewport == " + viewport);
		String devphotosText = res.getString(R.string.fetaldev_webview_devphotos_text, weeksInPregnancy);
		log.e("devphotosText == " + devphotosText);
		String data = res.getString(R.string.fetaldev_webview_content_data,
				viewport, developmentData, devphotosText);
		log.e(data);
		// No base URL or history URL, so the page is rendered from the string alone.
		imageArtifactDetailView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		
		loaded = true;
		return loaded;
	}

	/**
	 * For week 12 this looks up the raw resource "fetaldev_week12". getIdentifier returns 0 when
	 * no such resource exists, and null is returned then.
	 */
	private String getDevelopmentData() throws IOException {
		Resources res = getResources();
		StringBuilder sb = new StringBuilder();
		sb.append("fetaldev_week").append(weeksInPregnancy);
		int resId = res.getIdentifier(sb.toString(), "raw", getPackageName());
		log.e(sb.toString() + ": " + Integer.toHexString(resId));
		if (0 == resId) {
			return null;
		} else {
			InputStream is = getResources().openRawResource(resId);
			assert null != is;
			byte [] buffer;
			// The buffer is sized from available() and filled with one read; bytes decode with the
			// platform default charset.
			buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			return new String(buffer);
		}
	}

    @Override
    protected void onResume() {
    	super.onResume();
    }
    
	@Override
	protected void reload() {}

	public String getOmniturePageName() {
    	Object [] params = new Object[1];
    	params[0] = weeksInPregnancy;
    	return omnitureFormat.format(params);
	}

	/**
	 * Anonymous HashMap subclass filled by an instance initializer with one entry, such as "week"
	 * → "12".
	 */
	public Map<String, String> getFlurryParams() {
		return new HashMap<String, String>(1) {{
			put("week", Integer.toString(weeksInPregnancy));
		}};
	}
	
	/**
	 * D-pad left steps back a week and right steps forward, as the up and down buttons do, so
	 * their state follows. The key is still passed on to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
			upBTN.performClick();
		}
		if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
			downBTN.performClick();
		}
        return super.onKeyUp(keyCode, event);
    }
	
	/**
	 * Steps the week, then tries to load it, and restores the old week on failure so the field
	 * matches the page shown. For example, from week 40 with no week-41 resource the value goes to
	 * 41 and back to 40.
	 */
	void loadDeltaWeekData(int delta) {
		weeksInPregnancy += delta;
		if (!loadData()) {
			log.e("No data for weeksIn: " + weeksInPregnancy);
			weeksInPregnancy -= delta;
		}
	}
	
	void setupSwipe() {
		// The same detector serves touches on the WebView and touches that reach the activity
		// itself.
		gestureDetector = new GestureDetector(new ImageDetailGestureDetector());
		gestureListener = new View.OnTouchListener() {

			@Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
		};
		imageArtifactDetailView.setOnTouchListener(gestureListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return gestureDetector.onTouchEvent(me);
	}

	
	class ImageDetailGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A swipe needs at most 250 px of vertical travel, more than 120 px of horizontal
			// travel and more than 200 px/s of horizontal speed. Right to left moves forward a
			// week and left to right moves back, through the buttons.
			log.e("onFling(" + e1 + ", " + e2 + ", " + velocityX + ", " + velocityY + ")");
			try {
				float deltaHeight = Math.abs(e1.getY() - e2.getY());
				log.e("deltaHeight == " + deltaHeight);
				// Mostly vertical drags are rejected before any horizontal test.
				if (deltaHeight > SWIPE_MAX_OFF_PATH) {
					return false;
				}

				float deltaLength = Math.abs(e1.getX() - e2.getX());
				log.e("deltaLength == " + deltaLength + ", velocityX == " + velocityX);
				// For example, x going from 400 to 250 is 150 px, above 120, and a speed of -900
				// px/s passes the abs test, so down is clicked and the next week loads.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					log.e("right to left swipe?");
					downBTN.performClick();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					log.e("left to right swipe?");
					upBTN.performClick();
				}
			} catch (Exception e) {
				// nothing
			}
			// Returns false even after a week change, so the fling is never reported as consumed.
			return false;
		}
	}
}
