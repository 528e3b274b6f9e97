/*
 * Holds the splash screen until two signals arrive: the asset database copy finishing on a worker
 * thread, and a usable outcome of the update check. Both send MSG_UPDATE_SIGNAL to a main-thread
 * handler, which counts signal down from SIGNAL_COUNT. When the count drops below 1, nextPage
 * picks the next screen from the stored member. Update results that send no message keep the
 * splash waiting.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.Member;
import cn.fenvetix.pregnancytracker.util.AssetsDatabaseManager;
import cn.fenvetix.pregnancytracker.util.LogUtil;
import cn.fenvetix.pregnancytracker.util.ThreadPoolUtils;

import com.adobe.mobile.Config;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SplashActivity extends Activity {

	private final int MSG_UPDATE_SIGNAL = 1;
	private final int DELAY_TIME = 1000;

	/**
	 * Equals the number of independent tasks that must report before the splash moves on.
	 */
	private final int SIGNAL_COUNT = 2;
	private int signal = SIGNAL_COUNT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void init() {
		signal = SIGNAL_COUNT;
		Config.setContext(getApplicationContext());
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

		copyeDB();
		// An exception while setting up the update check is printed, and onCreate continues.
		try {
			initUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The copy runs off the main thread, and the signal is sent only after copyAssetsToFilesystem
	 * returns.
	 */
	private void copyeDB() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				AssetsDatabaseManager.getInstance().copyAssetsToFilesystem("data");
				handler.sendEmptyMessage(MSG_UPDATE_SIGNAL);
			}
		};

		ThreadPoolUtils.execute(runnable);
	}

	/**
	 * Built during construction on the main thread, so the decrement and nextPage run there even
	 * when the message comes from the worker thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_SIGNAL:
				signal--;

				// With a count of 2, the first message leaves 1 and the second reaches 0 and moves
				// on.
				if (signal < 1) {
					nextPage();
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * With auto popup off, the listener decides what happens. No update info, an ignored update,
	 * or status 1, 2, 3 or 7 sends the signal after DELAY_TIME. Status 0 shows the dialog and
	 * leaves the signal to the dialog listener, which sends it for button statuses 5, 6 and 7.
	 */
	private void initUpdate() {

		// 更新设置为手动更新
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				if (updateInfo == null) {
					handler.sendEmptyMessageDelayed(MSG_UPDATE_SIGNAL, DELAY_TIME);
				} else {
					boolean updateIngore = UmengUpdateAgent.isIgnore(
							SplashActivity.this, updateInfo);
					LogUtil.getInstance().e("is ignore = " + updateIngore);
					if (updateIngore) {
						handler.sendEmptyMessageDelayed(MSG_UPDATE_SIGNAL, DELAY_TIME);
					} else {
						switch (updateStatus) {
						case 0:
							UmengUpdateAgent.showUpdateDialog(SplashActivity.this,
									updateInfo);
							break;
						case 1:
						case 2:
						case 3:
						case 7:
							handler.sendEmptyMessageDelayed(MSG_UPDATE_SIGNAL, DELAY_TIME);
							break;
						default:
							break;
						}
					}
				}
			}
		});

		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				case 5:
				case 6:
				case 7:
					handler.sendEmptyMessageDelayed(MSG_UPDATE_SIGNAL, DELAY_TIME);
					break;

				default:
					break;
				}
			}
		});

		UmengUpdateAgent.update(this);
	}

	/**
	 * 跳到下一页
	 */
	private void nextPage() {
		// A stored member with no children goes to due-date selection, one with children goes to
		// the main page, and no member goes to sign-up and login. finish drops the splash from the
		// back stack.
		Intent intent = null;
		Member m = ((MPTApplication) getApplication()).getMember();
		if (m != null) {
			// go DUEDATE selection page.
			if (m.getChildren().size() < 1) {
				intent = new Intent(this, DueDateSelectionActivity.class);
			} else {
				intent = new Intent(this, MainActivity.class);
			}
		} else {
			intent = new Intent(this, SignupAndLoginActivity.class);
		}

		startActivity(intent);
		finish();
	}
}
