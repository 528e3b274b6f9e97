/*
 * Abstract base for screens without an action bar that build their UI inside a shared base layout.
 * Its header holds a title and a back image, and subclasses add content into the frame with id
 * base. showErrorView lays an error layout over that content. The error layout's reload button
 * calls the subclass's reload only when NetUtil reports no error, and hideErrorView takes the
 * layout away again. A local receiver closes the screen on logout, and resume and pause report
 * page timing and foreground state to analytics.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.util.LogUtil;
import cn.fenvetix.pregnancytracker.util.NetUtil;
import cn.fenvetix.pregnancytracker.widget.MyToast;

import com.comscore.analytics.comScore;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {

    /**
     * Set in init so subclasses can reach the application without casting.
     */
    protected MPTApplication application;
    protected LogUtil log;
    protected MyToast toast;
    private View errorView;

    /**
     * Only the logout action has an effect here: it closes this screen.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.ACTION_LOGOUT.equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
        // init calls setContentView, so subclasses must call super.onCreate before setView,
        // setPageTitle, hideHeader or the error view methods, which all look up views in the base
        // layout.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Drops the cached error view, and its click listener with it, when the screen is
        // destroyed.
        errorView = null;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_slide_back_in, R.anim.activity_slide_back_out);
    }

    /**
     * Invoked from the error view's reload button; subclasses retry loading their content here.
     */
    protected abstract void reload();

    private void init() {
        application = (MPTApplication) getApplication();
        toast = ((MPTApplication) getApplication()).getToast();
        log = LogUtil.getInstance();
        setContentView(R.layout.base);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_LOGOUT);
        intentFilter.addAction(Constants.ACTION_REF_DATE_CHANGED);
        intentFilter.addAction(Constants.ACTION_REF_DATE_RESET);
        intentFilter.addAction(Constants.ACTION_BABY_PHOTO_ADDED);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    protected void setPageTitle(int resId) {
        // Resolves the string resource and hands it to the String overload.
        setPageTitle(getString(resId));
    }

    protected void setPageTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);
        // The listener is set again on every call; the back image calls finish directly, so
        // overriding back() does not change it.
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setView(int resId) {
        FrameLayout frame = (FrameLayout) findViewById(R.id.base);
        // Inflating without a parent drops the root's own layout parameters, so the content takes
        // the frame's defaults. Each call appends another child, stacked above earlier ones.
        frame.addView(getLayoutInflater().inflate(resId, null));
    }

    protected void hideHeader() {
        findViewById(R.id.header).setVisibility(View.GONE);
    }

    protected void showErrorView() {
        FrameLayout frame = (FrameLayout) findViewById(R.id.base);

        // Inflated lazily on first use and reused afterwards, so later errors only re-attach the
        // same view.
        if (errorView == null) {
            errorView = getLayoutInflater().inflate(R.layout.error, null);
            errorView.findViewById(R.id.tv_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When NetUtil still reports an error the tap does nothing and the error view
                    // stays up.
                    if (!NetUtil.getInstance().isError()) {
                        reload();
                    }
                }
            });
        }
        // isShown is false when the view is detached or an ancestor is hidden. Removing first
        // avoids adding a view that still has a parent and puts it last, on top of the content.
        if (!errorView.isShown()) {
            try {
                frame.removeView(errorView);
                frame.addView(errorView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void hideErrorView() {
        FrameLayout frame = (FrameLayout) findViewById(R.id.base);
        if (errorView != null) {
            // Removing a view the frame does not contain does nothing, so this is harmless when no
            // error is shown.
            frame.removeView(errorView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are keyed by class name and must stay paired with onPageEnd in
        // onPause to time each screen.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        comScore.onEnterForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
        comScore.onExitForeground();
    }

    protected void back() {
        // Goes through the finish override, so the back slide animation plays.
        finish();
    }

    protected void nextPage(Intent intent) {
        // setFlags replaces any flags the caller set. SINGLE_TOP reuses the target if it is
        // already on top of the task, delivering the intent to onNewIntent instead of stacking a
        // new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

}
