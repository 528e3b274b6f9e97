/*
 * Callbacks for the welcome flow: clicks on the visitor, login, signup, skip and due-date buttons,
 * then the results as a Member or a due date.
 */
package cn.fenvetix.pregnancytracker.intrface;

import cn.fenvetix.pregnancytracker.bean.Member;

import org.joda.time.DateTime;

public interface SignupLoginListener {
	void onVisitorClicked();

	void onLoginCilcked();

	void onSignupCilcked();
	
	void onSkipCilcked();
	
	void onCalcDueDateClicked();

	void onLogin(Member me);

	void onSignup(Member me);
	
	void onCalcDueDateFinished(DateTime duedate);
}
