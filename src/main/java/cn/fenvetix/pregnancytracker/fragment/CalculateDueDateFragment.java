/*
 * Lets the user pick the first day of the last period in a date dialog and turns it into a due
 * date. Tapping the icon or the label opens a dialog preset to today. The chosen date goes through
 * DueDateHelper.calculateDueDate, and the result is handed to the host activity through
 * SignupLoginListener. onAttach has to run before a tap, because it supplies both the dialog's
 * context and the listener.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.intrface.SignupLoginListener;
import cn.fenvetix.pregnancytracker.util.CalendarHelper;
import cn.fenvetix.pregnancytracker.util.DueDateHelper;
import cn.fenvetix.pregnancytracker.widget.JodaDatePickerDialog;

import org.joda.time.DateTime;

public class CalculateDueDateFragment extends BaseFragment {

    private Activity mSignupAndLoginActivity;
    private SignupLoginListener mSignupLoginListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.due_date_select, container, false);

        // Both views share one listener, so either opens the same dialog.
        v.findViewById(R.id.due_date_select_icon).setOnClickListener(calculatePeriodClickListener);
        v.findViewById(R.id.due_date_select).setOnClickListener(calculatePeriodClickListener);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mSignupAndLoginActivity = activity;
        // Throws ClassCastException if the host activity does not implement SignupLoginListener.
        mSignupLoginListener = (SignupLoginListener) activity;
    }

    private final View.OnClickListener calculatePeriodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showCalculateFromPeriodDialog();
        }
    };

    public void showCalculateFromPeriodDialog() {
        // Today with the time part removed is the date the dialog opens on.
        DateTime today = CalendarHelper.getTodayNoTime();

        JodaDatePickerDialog.OnJodaDateSetListener periodDateListener = new JodaDatePickerDialog.BugFixedOnJodaDateSetListener(new JodaDatePickerDialog.OnJodaDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, DateTime periodStartDate) {
                // The picked date is treated as the period start, and the computed due date is
                // only reported to the host; this fragment keeps nothing.
                DateTime dueDate = DueDateHelper.calculateDueDate(periodStartDate);
                mSignupLoginListener.onCalcDueDateFinished(dueDate);
            }
        });

        JodaDatePickerDialog calculatePeriodDateDialog = new JodaDatePickerDialog(
                mSignupAndLoginActivity,
                periodDateListener,
                today
        );

        calculatePeriodDateDialog.show();
    }

    @Override
    protected void reload() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
