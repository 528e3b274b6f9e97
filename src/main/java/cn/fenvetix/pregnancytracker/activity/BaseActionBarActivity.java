/*
 * Base class for screens that use an action bar. On creation it plays a slide-in animation,
 * fetches the app-wide toast and logger, and registers a local broadcast receiver. That receiver
 * turns logout, reference-date and baby-photo broadcasts into hooks that subclasses can override.
 * By default a logout closes the screen and the other hooks do nothing. Resume and pause report
 * foreground state to both analytics SDKs, and finish plays the reverse slide.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.util.LogUtil;
import cn.fenvetix.pregnancytracker.widget.MyToast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.comscore.analytics.comScore;
import com.umeng.analytics.MobclickAgent;

import org.joda.time.DateTime;

public class BaseActionBarActivity extends SherlockFragmentActivity {

    protected static LogUtil log;
    protected MyToast toast;

    /**
     * Registered in init during onCreate and unregistered in onDestroy, so the hooks fire only
     * between those two callbacks, and only for broadcasts sent inside this process.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.ACTION_LOGOUT.equals(intent.getAction())) {
                onLogout();
            } else if (Constants.ACTION_REF_DATE_CHANGED.equals(intent.getAction())) {
                // A missing extra makes getSerializableExtra return null, which is passed on to
                // the hook; an extra of another type throws ClassCastException here.
                DateTime newRefDate = (DateTime) intent.getSerializableExtra(Constants.EXTRA_REF_DATE);
                onRefDateChanged(newRefDate);
            } else if (Constants.ACTION_BABY_PHOTO_ADDED.equals(intent.getAction())) {
                onBabyPhotoAdded();
            }
        }
    };

    /**
     * Empty by default; subclasses override it to refresh when a photo broadcast arrives.
     */
    protected void onBabyPhotoAdded() {

    }

    protected void onRefDateChanged(DateTime newRefDate) {

    }

    /**
     * Goes through the finish override below, so a logout also plays the back slide animation.
     */
    protected void onLogout() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so this opening animation replaces the default transition.
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit window surface once the window exists.
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must stay paired with the matching calls in onPause so the analytics sessions open and
        // close in step.
        MobclickAgent.onResume(this);
        comScore.onEnterForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        comScore.onExitForeground();
    }

    private void init() {
        toast = ((MPTApplication) getApplication()).getToast();
        // log is static, so every instance writes the same singleton into one shared field.
        log = LogUtil.getInstance();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_LOGOUT);
        intentFilter.addAction(Constants.ACTION_REF_DATE_CHANGED);
        intentFilter.addAction(Constants.ACTION_REF_DATE_RESET);
        intentFilter.addAction(Constants.ACTION_BABY_PHOTO_ADDED);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing slide replaces the default exit transition.
        overridePendingTransition(R.anim.activity_slide_back_in, R.anim.activity_slide_back_out);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // android.R.id.home is the action bar's home icon; sending it to onBackPressed makes it
        // act exactly like the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onMenuItemSelected(featureId, item);
        }
    }

    protected void setTitleWithFont(CharSequence title) {
        // The action bar may be absent for this window
        try {
            getSupportActionBar().setTitle(title);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
