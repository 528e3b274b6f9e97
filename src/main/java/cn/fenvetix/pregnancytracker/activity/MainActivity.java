/*
 * Hosts the app's four main tabs as fragments in one container. It switches tabs by showing one
 * fragment and hiding the rest, never replacing them. On creation it loads application data,
 * builds every fragment and its tab icon, shows the home tab without tracking, and registers for
 * push messages. The application's DaysInfo goes into the saved state and is read back on
 * recreation. The index of the visible tab is kept so the back key reaches that tab's fragment
 * first.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.DaysInfo;
import cn.fenvetix.pregnancytracker.fragment.BaseFragment;
import cn.fenvetix.pregnancytracker.fragment.BumpiePageFragment;
import cn.fenvetix.pregnancytracker.fragment.GroupPageFrgment;
import cn.fenvetix.pregnancytracker.fragment.HomePageFragment;
import cn.fenvetix.pregnancytracker.fragment.MorePageFragment;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import org.joda.time.DateTime;

public class MainActivity extends BaseActionBarActivity implements
        View.OnClickListener {

    /**
     * Tab indices: each is a position in both mImgButtons and mFragments, and TAB_MAX is the
     * length of both arrays.
     */
    private final int TAB_HOME = 0;

    private final int TAB_GROUP = 1;

    private final int TAB_BUMPIE = 2;

    private final int TAB_MORE = 3;

    private final int TAB_MAX = 4;

    /**
     * Index of the visible tab, set only by switchTab; onKeyDown uses it to pick the fragment that
     * gets the back key first.
     */
    private int currentFragment = 0;
    
    private ImageView[] mImgButtons;

    private Fragment[] mFragments;

    private HomePageFragment mHomePageFragment;

    private GroupPageFrgment mGroupPageFrgment;
    
    private BumpiePageFragment mBumpiePageFragment;

    private MorePageFragment mMorePageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // The DaysInfo is put back into the application before super.onCreate, which is where the
        // support library recreates saved fragments. When saved data is found, resetAllUser also
        // opens the splash screen and broadcasts a logout.
        if (savedInstanceState != null) {
            DaysInfo di = (DaysInfo) savedInstanceState.getSerializable("DaysInfo");
            if (di != null) {
                ((MPTApplication) getApplication()).setDays(di);
                resetAllUser();
            }
        }
        
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setProgress(0);
        setProgressBarVisibility(true);

        setContentView(R.layout.main);
        init();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads the same "DaysInfo" key that onSaveInstanceState writes; a missing entry leaves
        // the application's data as it is.
        DaysInfo di = (DaysInfo) savedInstanceState.getSerializable("DaysInfo");
        if (di != null) {
            ((MPTApplication) getApplication()).setDays(di);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("DaysInfo", ((MPTApplication) getApplication())
                .getDaysInfo());

        super.onSaveInstanceState(outState);
    }

    /**
     * initData runs before the fragments are built, and both arrays are filled before the first
     * switchTab, which needs them. The first switch passes false, so opening the screen records no
     * page view.
     */
    private void init() {
        ((MPTApplication) getApplication()).initData();
        initFragments();
        initTabButton();

        switchTab(TAB_HOME, false);

        DateTime dt = ((MPTApplication) getApplication()).getFirstDay();
        log.e(dt.toString());
        
        registerPush();
        
    }
    
    /**
     * Turns on the push SDK's debug logging and registers the device with a callback that only
     * logs the outcome. It then starts the push service explicitly.
     */
    private void registerPush() {
        log.e("registerPush ： ");
        //开发者调试开关，查看demo的logcat日志
        XGPushConfig.enableDebug(this, true);
        // 注册接口
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            
            @Override
            public void onSuccess(Object data, int flag) {
                
                log.e("注册成功 ： "+data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {

                log.e("注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
        
        Context context = getApplicationContext();
        Intent service = new Intent(context, XGPushService.class);
        context.startService(service);
    }

    private void initTabButton() {
        // Each icon is stored at its tab index so switchTab can toggle icons and fragments in one
        // loop; all four share this activity's onClick.
        mImgButtons = new ImageView[TAB_MAX];

        ImageView imgHome = (ImageView) findViewById(R.id.img_home);
        ImageView imgGroup = (ImageView) findViewById(R.id.img_group);
        ImageView imgBumpie = (ImageView) findViewById(R.id.img_bumpie);
        ImageView imgMore = (ImageView) findViewById(R.id.img_more);

        mImgButtons[TAB_HOME] = imgHome;
        mImgButtons[TAB_GROUP] = imgGroup;
        mImgButtons[TAB_BUMPIE] = imgBumpie;
        mImgButtons[TAB_MORE] = imgMore;
        
        for (int i = 0; i < TAB_MAX; ++i) {
            mImgButtons[i].setOnClickListener(this);
        }
    }

    private void initFragments() {
        mFragments = new Fragment[TAB_MAX];
        mHomePageFragment = new HomePageFragment();
        mGroupPageFrgment = new GroupPageFrgment();
        mBumpiePageFragment = new BumpiePageFragment();
        mMorePageFragment = new MorePageFragment();
        mFragments[TAB_HOME] = mHomePageFragment;
        mFragments[TAB_GROUP] = mGroupPageFrgment;
        mFragments[TAB_BUMPIE] = mBumpiePageFragment;
        mFragments[TAB_MORE] = mMorePageFragment;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Fragments live in R.id.tab_content under the tags "tab0" to "tab3". A same-tagged
        // fragment is removed in the same transaction as the add, so the container never holds two
        // copies of a tab.
        for (int i = 0; i < TAB_MAX; ++i) {
            // Fragments restored with a recreated activity give way to the new ones.
            Fragment restored = fm.findFragmentByTag("tab" + i);
            if (restored != null) {
                ft.remove(restored);
            }
            ft.add(R.id.tab_content, mFragments[i], "tab" + i);
        }
        // Committed without the state-loss check, so it does not throw if state was already saved;
        // in that case the change is not kept in the saved state.
        ft.commitAllowingStateLoss();
    }
    
    /**
     * Shows the fragment at item, hides the other three and marks only its icon as activated. For
     * example, item 2 shows the bumpie fragment, hides 0, 1 and 3, and sets currentFragment to 2.
     * A page view is sent only when track is true.
     */
    private void switchTab(int item, boolean track) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_MAX; ++i) {
            if (item == i) {
                ft.show(mFragments[i]);
                currentFragment = i;
                mImgButtons[i].setActivated(true);

                if (track)
                    tracking(i);
            } else {
                ft.hide(mFragments[i]);
                mImgButtons[i].setActivated(false);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Used for tab taps, which are always tracked.
     */
    private void switchTab(int item) {
        switchTab(item, true);
    }
    
    private void tracking(int which) {
        // The group tab has no case, so switching to it sends no page view.
        switch (which) {
            case TAB_HOME:
                mHomePageFragment.tracking();
                break;
            case TAB_BUMPIE:
                TrackingHelper.getInstance().trackOmniturePageView("Bumpie Gallery");
                break;
            case TAB_MORE:
                TrackingHelper.getInstance().trackOmniturePageView("More");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_home:
            switchTab(TAB_HOME);
            break;
        case R.id.img_group:
            switchTab(TAB_GROUP);
            break;
        case R.id.img_bumpie:
            switchTab(TAB_BUMPIE);
            break;
        case R.id.img_more:
            switchTab(TAB_MORE);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The cast needs every tab fragment to extend BaseFragment; only a false result falls
        // through to the default key handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            boolean handled = ((BaseFragment) mFragments[currentFragment]).onBackPressed();
            if (handled) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void resetAllUser() {
        // CLEAR_TOP removes activities above an existing splash instance in the task. The local
        // logout broadcast only reaches receivers registered in this process.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Constants.ACTION_LOGOUT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

}
