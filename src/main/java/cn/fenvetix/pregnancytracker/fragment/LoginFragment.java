/*
 * Drives the email/password login screen. The sign-up link hands control to the host activity, and
 * the login button stays disabled until both fields hold text. A tap posts the credentials through
 * HttpReqClient with this fragment as the callback. The reply arrives in onSuccess or onFailed:
 * error markers in the response text pick a toast, and any other reply is parsed into a Member and
 * passed back through SignupLoginListener. The host must implement SignupLoginListener, since
 * onAttach casts it and every navigation goes through that listener.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.Member;
import cn.fenvetix.pregnancytracker.http.HttpReqClient;
import cn.fenvetix.pregnancytracker.http.HttpResult;
import cn.fenvetix.pregnancytracker.intrface.IHttpResult;
import cn.fenvetix.pregnancytracker.intrface.SignupLoginListener;
import cn.fenvetix.pregnancytracker.util.GenMember;
import cn.fenvetix.pregnancytracker.util.StringUtil;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;

import java.util.LinkedHashMap;

public class LoginFragment extends BaseFragment implements IHttpResult {
	private EditText mEmailView;
	private EditText mPasswordView;
	private TextView mLoginButton;
	private Activity mSignupAndLoginActivity;
	private SignupLoginListener mSignupLoginListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login, null);
		init(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// SignupLoginListener; the activity is also kept to build the HTTP client.
		mSignupLoginListener = (SignupLoginListener) activity;
		mSignupAndLoginActivity = activity;
	}

	private void init(View view) {
		view.findViewById(R.id.signup_button_on_login_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSignupLoginListener.onSignupCilcked();
					}
				});
		view.findViewById(R.id.forgot_password_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						forgotPwd();
					}
				});

		mLoginButton = (TextView) view.findViewById(R.id.login_button);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		initInputListener(view);
	}

	private void initInputListener(View v) {
		mEmailView = (EditText) v.findViewById(R.id.login_email);
		mEmailView.setTypeface(Typeface.DEFAULT);
		mPasswordView = (EditText) v.findViewById(R.id.login_password);
		mPasswordView.setTypeface(Typeface.DEFAULT);
		
		// One watcher is shared by both fields and re-reads both on every edit, so the button
		// state depends on the pair: email "a" with an empty password leaves it disabled, and
		// typing one password character enables it.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String email = mEmailView.getText().toString();
				String pwd = mPasswordView.getText().toString();
				if(email.length()>0 && pwd.length()>0){
					mLoginButton.setBackgroundResource(R.drawable.btn_login_signup_sel);
					mLoginButton.setTextColor(Color.WHITE);
					mLoginButton.setClickable(true);
			    }else{
			    	mLoginButton.setBackgroundResource(R.drawable.bn_disable);
			    	mLoginButton.setTextColor(getResources().getColor(R.color.gray));
			    	mLoginButton.setClickable(false);
			    }
			}
		};


		mEmailView.addTextChangedListener(watcher);
		mPasswordView.addTextChangedListener(watcher);
		
		// The watcher only runs after an edit, so the disabled look is set here once to match the
		// empty starting fields.
		mLoginButton.setBackgroundResource(R.drawable.bn_disable);
		mLoginButton.setTextColor(getResources().getColor(R.color.gray));
		mLoginButton.setClickable(false);
	}

	private void doLogin() {
		String email = mEmailView.getText().toString();
		String password = mPasswordView.getText().toString();

		// A LinkedHashMap keeps the parameters in insertion order; _rememberMe is always sent as
		// true.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("m_email", email);
		params.put("m_password", password);
		params.put("_rememberMe", "true");

		HttpReqClient httpReqClient = new HttpReqClient(mSignupAndLoginActivity);
		httpReqClient.request(Constants.LOGIN_URL, params, HttpReqClient.HTTP_METHOD_POST,
				LoginFragment.this);
	}

	private void forgotPwd() {
		
	}

	@Override
	public void onSuccess(HttpResult httpResult) {
		String result = httpResult.getResult();
		log.e("login => " + result);
		
		// Clickable is set back to true on every reply, before the outcome is checked.
		mLoginButton.setClickable(true);
		
		// The checks run in order and the first substring match wins, so a reply containing both
		// "duplicate" and "<errors>" shows only the duplicate-email toast; a reply matching none
		// is treated as a member record.
		if (StringUtil.isEmptyAndBlank(result)) {
			toast.show(R.string.net_error);
		} else if (result.contains("duplicate")) {
			toast.show(R.string.duplicate_email_address);
		} else if (result.contains("notAuthenticated")) {
			toast.show(R.string.name_or_pwd_error);
		} else if (result.contains("member.emailAddress.invalid")) {
			toast.show(R.string.invalid_email);
		} else if (result.contains("<errors>")) {
			toast.show(R.string.input_error);
		} else {
			GenMember gm = new GenMember(result);
			Member m = gm.getMember();
			
			TrackingHelper.getInstance().trackEvent("login");
			
			// A member with no children is stored on the application and sent down the visitor
			// path; a member with one or more children goes through onLogin instead.
			if (m.getChildren().size() < 1) {
				application.setMember(m);
				mSignupLoginListener.onVisitorClicked();
			} else {
				mSignupLoginListener.onLogin(m);
			}
		}
	}

	@Override
	public void onFailed() {
		// Transport failures show the same toast as an empty reply.
		toast.show(R.string.net_error);
	}

	@Override
	protected void reload() {
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
