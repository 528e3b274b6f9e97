/*
 * Runs the sign-up and login flow as four fragments stacked in one container, with one visible at
 * a time. init builds the fragments, and iniFragments adds them all under tags "item0" to "item3"
 * before showing the gate. After that, the SignupLoginListener callbacks from the fragments either
 * switch the visible fragment through selectItem or leave for another activity. The ITEM_*
 * constants are the shared indexes into mFragments and the tag suffixes, so selectItem only works
 * after iniFragments has filled the array.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.Member;
import cn.fenvetix.pregnancytracker.fragment.CalculateDueDateFragment;
import cn.fenvetix.pregnancytracker.fragment.GatingFragment;
import cn.fenvetix.pregnancytracker.fragment.LoginFragment;
import cn.fenvetix.pregnancytracker.fragment.SignUpFragment;
import cn.fenvetix.pregnancytracker.intrface.SignupLoginListener;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;

import java.util.Hashtable;
import java.util.Map;

import org.joda.time.DateTime;

public class SignupAndLoginActivity extends BaseActionBarActivity implements
		SignupLoginListener {

	/**
	 * Each constant is both a position in mFragments and the number in that fragment's "item" tag;
	 * MAX_FRGMENTS_SIZE must stay one above the largest index.
	 */
	private final int ITEM_LOGIN = 0;
	private final int ITEM_SIGNUP = 1;
	private final int ITEM_GATE = 2;
	private final int ITEM_CACL_DUE_DATE = 3;
	private final int MAX_FRGMENTS_SIZE = 4;

	private LoginFragment mLoginFragment;
	private SignUpFragment mSignUpFragment;
	private GatingFragment mGatingFragment;
	private CalculateDueDateFragment mCalculateDueDateFragment;

	private Fragment[] mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_gating_container);
		init();
	}

	/**
	 * Back steps through the flow before leaving: from the due-date calculator it goes to sign-up,
	 * from login or sign-up it goes to the gate, and only while the gate is showing does the
	 * default handling run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (mCalculateDueDateFragment.isVisible()) {
				onSignupCilcked();
			} else if (mGatingFragment.isHidden()) {
				onSkipCilcked();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Looks up views, so it must run after setContentView; the fragments are created before
	 * iniFragments places them in the array.
	 */
	private void init() {
		TextView logotext = (TextView) findViewById(R.id.tv_splash_logotext);
		logotext.setText(Html.fromHtml(getResources().getString(
				R.string.splash_wel_logotext)));

		mLoginFragment = new LoginFragment();
		mSignUpFragment = new SignUpFragment();
		mGatingFragment = new GatingFragment();
		mCalculateDueDateFragment = new CalculateDueDateFragment();

		iniFragments();

		findViewById(R.id.tv_terms_policy_link).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SignupAndLoginActivity.this,
								WebContentActivity.class);
						intent.putExtra(WebContentActivity.EXTRA_URL,
								Constants.BABY_CENTER_TERM_URL);
						startActivity(intent);
					}
				});
	}

	/**
	 * Every fragment is added in one transaction, and a second transaction in selectItem then
	 * hides all but the gate.
	 */
	private void iniFragments() {
		mFragments = new Fragment[MAX_FRGMENTS_SIZE];
		mFragments[ITEM_LOGIN] = mLoginFragment;
		mFragments[ITEM_SIGNUP] = mSignUpFragment;
		mFragments[ITEM_GATE] = mGatingFragment;
		mFragments[ITEM_CACL_DUE_DATE] = mCalculateDueDateFragment;

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			// Fragments restored with a recreated activity give way to the new ones.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("item" + i);
			if (restored != null) {
				ft.remove(restored);
			}
			ft.add(R.id.app_gating_body, mFragments[i], "item" + i);
		}
		ft.commitAllowingStateLoss();

		// 首次显示的Fragment
		selectItem(ITEM_GATE);
	}

	/**
	 * The terms and privacy bar shows only with the gate. The chosen index is shown and every
	 * other fragment is hidden; an index outside 0 to 3 hides all four.
	 */
	public void selectItem(int what) {

		if (ITEM_GATE == what) {
			findViewById(R.id.ll_terms_privacy).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_terms_privacy).setVisibility(View.GONE);
		}

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			if (what == i) {
				// The animations apply only to operations added after this call. For example,
				// selectItem(1) hides index 0 without animation, then shows 1 and hides 2 and 3
				// with the zoom pair.
				ft.setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out);
				ft.show(mFragments[i]);
			} else {
				ft.hide(mFragments[i]);
			}
		}
		ft.commitAllowingStateLoss();
	}

	private void goMainPage() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Stores the member on the application before goMainPage, which finishes this activity so Back
	 * cannot return to the flow.
	 */
	@Override
	public void onLogin(Member member) {
		((MPTApplication) getApplication()).setMember(member);
		goMainPage();
	}

	@Override
	public void onSignup(Member member) {
		((MPTApplication) getApplication()).setMember(member);
		goMainPage();
	}

	@Override
	public void onLoginCilcked() {
		selectItem(ITEM_LOGIN);
	}

	@Override
	public void onSignupCilcked() {
		selectItem(ITEM_SIGNUP);
	}

	@Override
	public void onSkipCilcked() {
		selectItem(ITEM_GATE);
	}

	/**
	 * Records a "click" event named "Browse" and then leaves for due-date selection, finishing
	 * this activity.
	 */
	@Override
	public void onVisitorClicked() {
		Map<String, String> params = new Hashtable<String, String>();
		params.put(TrackingHelper.OmnitureContextDataKeys.EVENTNAME.value(), "Browse");
		TrackingHelper.getInstance().trackEvent("click",
				params);

		// go to duedate select page.
		Intent intent = new Intent(this, DueDateSelectionActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCalcDueDateClicked() {
		selectItem(ITEM_CACL_DUE_DATE);
	}

	/**
	 * Returns to sign-up and hands the calculated due date to that fragment.
	 */
	@Override
	public void onCalcDueDateFinished(DateTime dueDate) {
		selectItem(ITEM_SIGNUP);
		mSignUpFragment.setRefDate(dueDate);
	}
}
