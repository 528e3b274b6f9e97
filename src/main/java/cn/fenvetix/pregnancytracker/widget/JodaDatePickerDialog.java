/*
 * Date picker dialog that reports the picked date as a Joda DateTime at midnight. It converts
 * between the picker's zero-based months and Joda's one-based months in both directions. The
 * constructor that takes a DateTime also rejects dates too far ahead, showing an error dialog
 * instead of calling back.
 */
package cn.fenvetix.pregnancytracker.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.util.CalendarHelper;
import cn.fenvetix.pregnancytracker.util.CalendarUtil;

import org.joda.time.DateTime;

public class JodaDatePickerDialog extends DatePickerDialog {

	/**
	 * Passes each date straight to the wrapped listener, which must not be null.
	 */
	public static class BugFixedOnJodaDateSetListener implements OnJodaDateSetListener {
		
		private final OnJodaDateSetListener mCallback;
		
		public BugFixedOnJodaDateSetListener(OnJodaDateSetListener callback) {
			mCallback = callback;
		}
		
		@Override
		public void onDateSet(DatePicker datePicker, DateTime date) {
			mCallback.onDateSet(datePicker, date);
		}
		
	}

	public interface OnJodaDateSetListener {
		public void onDateSet(DatePicker view, DateTime date);
	}
	
	public JodaDatePickerDialog(Context context, final OnJodaDateSetListener callback, DateTime initialDate) {
		super(context, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int monthOfYear, int dayOfMonth) {
				// Hack to prevent user from selecting a date too far in the future
				DateTime dt = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
				// The pick is rejected if it is more days ahead of now than the configured
				// pregnancy length in days, or more years ahead than the configured length in
				// years. In that case the callback never runs for this pick.
				if (CalendarHelper.daysBetween(new DateTime(), dt) > context.getResources().getInteger(R.integer.stagemapper_length_of_preg_in_days) || CalendarUtil.yearsBetween(new DateTime(), dt) > context.getResources().getInteger(R.integer.stagemapper_length_of_preg_in_years)) {
					OkDialog.newDialog(context, context.getString(R.string.error_invalid_future_birth_date), null).show();
				} else {
					// Picking March arrives as monthOfYear 2 and becomes Joda month 3.
					callback.onDateSet(datePicker, new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0));
				}
			}
		}, initialDate.getYear(), initialDate.getMonthOfYear() - 1, initialDate.getDayOfMonth());
	}
    
    /**
     * Takes the initial month zero-based, as the platform dialog does, and applies no range check.
     */
    public JodaDatePickerDialog(Context context, int theme, final OnJodaDateSetListener callback, int initialYear, int initialMonthOfYear, int initialDayOfMonth) {

        super(context, theme, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                callback.onDateSet(datePicker, new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0));
                
            }
            
        }, initialYear, initialMonthOfYear, initialDayOfMonth);
        
    }
	
	public JodaDatePickerDialog(Context context,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
	
	@Override
	protected void onStop() {
		// Deliberately does not call super.onStop().
	}
	
	public void updateDate(DateTime date) {
		// Joda month 1 (January) is passed to the platform picker as 0.
		super.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
	}
	
}
