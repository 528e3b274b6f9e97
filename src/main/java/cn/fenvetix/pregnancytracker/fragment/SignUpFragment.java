/*
 * Drives the sign-up form: email, password and a reference date picked from a date dialog, with
 * the submit button enabled only while all three show text. Picking a date stores it in mRefDate
 * and writes the formatted text into the date field, which triggers the same watcher that updates
 * the button. Submitting posts the email, the password, fixed registration values and the date
 * split into year, zero-based month and day through HttpReqClient. The reply is sorted by error
 * markers into toasts, or parsed into a Member and handed to the host through
 * SignupLoginListener.onSignup. The host activity must implement SignupLoginListener, because
 * onAttach casts it.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.Member;
import cn.fenvetix.pregnancytracker.http.HttpReqClient;
import cn.fenvetix.pregnancytracker.http.HttpResult;
import cn.fenvetix.pregnancytracker.intrface.IHttpResult;
import cn.fenvetix.pregnancytracker.intrface.SignupLoginListener;
import cn.fenvetix.pregnancytracker.util.CalendarHelper;
import cn.fenvetix.pregnancytracker.util.GenMember;
import cn.fenvetix.pregnancytracker.util.StringUtil;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;
import cn.fenvetix.pregnancytracker.widget.JodaDatePickerDialog;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;

public class SignUpFragment extends BaseFragment implements IHttpResult {
	private EditText mEmailView;
	private EditText mPasswordView;
	private TextView mRefDateView;
	private TextView mSignupButton;

	private Activity mSignupAndLoginActivity;
	private SignupLoginListener mSignupLoginListener;
	private DateTime mRefDate;
	private JodaDatePickerDialog datePickerDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.signup, null);
		init(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement SignupLoginListener; the
		// activity is also kept as the context for the dialog and the HTTP client.
		mSignupLoginListener = (SignupLoginListener) activity;
		mSignupAndLoginActivity = activity;
	}

	private void init(View view) {
		view.findViewById(R.id.login_button_on_signup_view)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSignupLoginListener.onLoginCilcked();
					}
				});

		view.findViewById(R.id.calculate_due_date_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mSignupLoginListener.onCalcDueDateClicked();
					}
				});
		initInputListener(view);
	}

	private void initInputListener(View v) {
		mPasswordView = (EditText) v.findViewById(R.id.signup_password);
		mEmailView = (EditText) v.findViewById(R.id.signup_email);
		mRefDateView = (TextView) v.findViewById(R.id.signup_birth_date);

		mSignupButton = (TextView) v.findViewById(R.id.setup_submit_button);
		mSignupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSignup();
			}
		});

		// The watcher is shared by email, password and the date field and reads all three on each
		// change, so clearing any one of them disables the button again.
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
				String date = mRefDateView.getText().toString();
				if (email.length() > 0 && pwd.length() > 0
						&& date.length() > 0) {
					mSignupButton
							.setBackgroundResource(R.drawable.btn_login_signup_sel);
					mSignupButton.setTextColor(Color.WHITE);
					mSignupButton.setClickable(true);
				} else {
					mSignupButton.setBackgroundResource(R.drawable.bn_disable);
					mSignupButton.setTextColor(getResources().getColor(
							R.color.gray));
					mSignupButton.setClickable(false);
				}
			}
		};

		mEmailView.addTextChangedListener(watcher);
		mPasswordView.addTextChangedListener(watcher);
		// Watching the date TextView is what enables the button after a date is picked, because
		// setRefDateField changes its text without the user typing.
		mRefDateView.addTextChangedListener(watcher);

		// Watchers fire only on change, so the starting disabled look is applied here.
		mSignupButton.setBackgroundResource(R.drawable.bn_disable);
		mSignupButton.setTextColor(getResources().getColor(R.color.gray));
		mSignupButton.setClickable(false);

		mRefDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showRefDateDialog();
			}
		});
	}

	protected void showRefDateDialog() {
		JodaDatePickerDialog.OnJodaDateSetListener dateSetListener = new JodaDatePickerDialog.BugFixedOnJodaDateSetListener(
				new JodaDatePickerDialog.OnJodaDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker,
							DateTime refDate) {
						setRefDate(refDate);
					}
				});

		// The dialog is created once and reused. Each call moves it back to today's date and shows
		// it only if it is not already on screen, so repeated taps do not stack dialogs.
		if (datePickerDialog == null) {
			datePickerDialog = new JodaDatePickerDialog(mSignupAndLoginActivity,
					dateSetListener, CalendarHelper.getNow());
		}
		datePickerDialog.updateDate(CalendarHelper.getNow());
		if (!datePickerDialog.isShowing()) {
			datePickerDialog.show();
		}
	}

	public void setRefDate(DateTime refDate) {
		// mRefDate takes the given value, null included, but the field text is only rewritten for
		// a non-null date.
		mRefDate = refDate;
		if (mRefDate != null) {
			setRefDateField(mRefDate);
		}
	}

	private void setRefDateField(DateTime dueDate) {
		// When the fragment is detached from its activity the text is left as is, since formatting
		// needs the activity's due_date_format string.
		if (getActivity() != null) {
			mRefDateView.setText(formatDateTime(dueDate));
		}
	}

	private String formatDateTime(DateTime date) {
		Activity activity = getActivity();
		String s = activity == null ? "" : CalendarHelper.formatWithPattern(
				date, activity.getString(R.string.due_date_format));
		return s;
	}

	private void doSignup() {
		String email = mEmailView.getText().toString();
		String password = mPasswordView.getText().toString();

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("email", email);
		params.put("password", password);
		// regLoc and leadSource are fixed values sent with every sign-up.
		params.put("regLoc", "51");
		params.put("leadSource", "cn_android_pregnancy_tracker_app");
		params.put("babies[0].year", ""+mRefDate.getYear());
		// Joda months run from 1 to 12 and the month is sent one lower, so a March date sends
		// month "2"; the year and day are sent unchanged.
		params.put("babies[0].month", "" + (mRefDate.getMonthOfYear() - 1));
		params.put("babies[0].day", ""+mRefDate.getDayOfMonth());

		HttpReqClient httpReqClient = new HttpReqClient(mSignupAndLoginActivity);
		httpReqClient.request(Constants.REGISTER_URL, params,
				HttpReqClient.HTTP_METHOD_POST, SignUpFragment.this);
	}

	@Override
	public void onSuccess(HttpResult httpResult) {
		String result = httpResult.getResult();

		log.e(result);
		
		mSignupButton.setClickable(true);
		
		// Uses the same first-match order as the login reply. An empty reply, then duplicate,
		// notAuthenticated, invalid email and generic errors each get a toast, and only a reply
		// matching none of them is parsed as the new member.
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
			
			TrackingHelper.getInstance().trackEvent("signUp");
			mSignupLoginListener.onSignup(m);
		}
	}

	@Override
	public void onFailed() {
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
