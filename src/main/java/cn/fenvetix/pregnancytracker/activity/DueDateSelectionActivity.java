/*
 * Sets the due date, either picked directly or worked out from the last period's start date by
 * DueDateHelper. Two managed date-picker dialogs feed two listeners. Each listener checks the
 * resulting due date against integer resources for pregnancy length in days and in years. A date
 * that passes is stored as the birth date of a single child in a new Member held by the
 * application. The screen then either just closes or goes on to PostDueDateSelectionActivity. The
 * privacy and terms labels post messages to a Handler, which opens WebContentActivity with the
 * chosen URL.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.Child;
import cn.fenvetix.pregnancytracker.bean.Member;
import cn.fenvetix.pregnancytracker.util.CalendarHelper;
import cn.fenvetix.pregnancytracker.util.CalendarUtil;
import cn.fenvetix.pregnancytracker.util.DueDateHelper;
import cn.fenvetix.pregnancytracker.widget.JodaDatePickerDialog;
import cn.fenvetix.pregnancytracker.widget.OkDialog;

import org.joda.time.DateTime;

/**
 * Lets the user pick the due date, either directly or by calculating it
 * from the start date of the last period.
 */
public class DueDateSelectionActivity extends BaseActivity {
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	final static int PERIOD_START_DIALOG_ID = 0;
    final static int DUE_DATE_DIALOG_ID = 1;
    /**
     * Message code, compared only against Message.what inside the handler, so it is separate from
     * the dialog id that shares its number.
     */
    private static final int START_WEBCONTENT_ACTIVITY = 1;
    private DueDateHelper dueDateHelper;
    private DateTime dueDate;
	/**
	 * onCreateDialog overwrites this with today's date before either picker is built.
	 */
	private DateTime periodStartDate = DueDateHelper.getEarliestDueDate();
    /**
     * When set, finishing the selection only closes this screen instead of
     * moving on to the post due date selection screen.
     */
	private boolean hadDueDate = false;
	
	boolean lenientDueDate = false;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window pixel format is set to 32-bit RGBA before the layout is inflated.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.due_date_selection);
        init();
    }
    
    private void init() {
        TextView productName = (TextView) findViewById(R.id.duedate_productname);
        productName.setText(Html.fromHtml(getResources().getString(R.string.splash_wel_logotext)));
        
        findViewById(R.id.duedate_iknowmyduedate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DUE_DATE_DIALOG_ID);
			}
        });
        
        findViewById(R.id.duedate_calculatemyduedate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(PERIOD_START_DIALOG_ID);
			}
        });
        
        CalendarHelper.getTodayNoTime();
        DateTime previousDueDate = application.getDueDate();
        if (previousDueDate == null) {
        	CalendarHelper.getTodayNoTime();
        }
        View v = findViewById(R.id.duedate_privacy_policy_label);
        v.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 // The URL travels in the message and the handler starts the web screen when it
                 // processes the message.
                 Message m = new Message();
                 m.obj = Constants.BABY_CENTER_PRIVACY_URL;
                 m.what = START_WEBCONTENT_ACTIVITY;
                 handler.sendMessage(m);
             }
        });
        
        v = findViewById(R.id.duedate_terms_label);
        v.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 Message m = new Message();
                 m.obj = Constants.BABY_CENTER_TERM_URL;
                 m.what = START_WEBCONTENT_ACTIVITY;
                 handler.sendMessage(m);
             }
        });
    }

    @Override
	protected void reload() {}
    
	@Override
    protected Dialog onCreateDialog(int id) {
    	// Managed dialogs are created once per id, so these start dates apply only to the first
    	// showing; later showings go through onPrepareDialog.
    	Dialog dialog = null;
    	// Runs for both ids, so the period picker always opens at the day it was first created.
    	periodStartDate = CalendarHelper.getTodayNoTime();
    	if (PERIOD_START_DIALOG_ID == id) {
            dialog = new JodaDatePickerDialog(this, periodStartSetListener, periodStartDate);
            dialog.setTitle(R.string.due_date_selection_known_set_known_period_start_date);

    	} else if (DUE_DATE_DIALOG_ID == id) {
    		// The due-date picker falls back to today when no date has been chosen in this
    		// activity.
    		if (dueDate == null) {
    			dueDate = CalendarHelper.getTodayNoTime();
    		}
    		dialog = new JodaDatePickerDialog(this, dueDateSetListener, dueDate);
            dialog.setTitle(R.string.due_date_selection_known_set_known_due_date);
    	}
    	return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// On every showing, the due-date picker is reset to the application's saved due date if
    	// there is one; the period picker is left as it was.
    	if(DUE_DATE_DIALOG_ID == id) {
    		DateTime dueDate = application.getDueDate();
    		if(dueDate != null)
    		{
    			JodaDatePickerDialog d = (JodaDatePickerDialog)dialog;
    			d.updateDate(dueDate);
    		}
    	}
    }
    				
    private final JodaDatePickerDialog.OnJodaDateSetListener dueDateSetListener =
            new JodaDatePickerDialog.OnJodaDateSetListener() { 
    	
        public void onDateSet(DatePicker view, DateTime dueDate) {
           // The date must lie within both the day limit and the year limit from resources. If
           // either is exceeded, an OK dialog reports the error and the screen stays open so the
           // user can pick again.
           if (CalendarHelper.daysBetween(new DateTime(), dueDate) <= getResources().getInteger(R.integer.stagemapper_length_of_preg_in_days)
        		   && CalendarUtil.yearsBetween(new DateTime(), dueDate) <= getResources().getInteger(R.integer.stagemapper_length_of_preg_in_years)) {
        	   // Kept so that a later creation of the due-date dialog starts from this date.
        	   DueDateSelectionActivity.this.dueDate = dueDate;
        	   setMember(dueDate);
        	   dueDateSelectionFinished(DUE_DATE_DIALOG_ID);
           } else {
               OkDialog.newDialog(DueDateSelectionActivity.this,
                       getString(R.string.error_invalid_future_birth_date), null).show();
           }
        	 
        }
    };
    
    /**
     * 根据末次月经计算预产期
     */
    private final JodaDatePickerDialog.OnJodaDateSetListener periodStartSetListener =
            new JodaDatePickerDialog.OnJodaDateSetListener() { 
    	
        public void onDateSet(DatePicker view, DateTime peroidStartDate) {
        	// The computed due date, not the period start, is checked against the same two limits
        	// as a directly picked date.
        	DateTime dueDate = DueDateHelper.calculateDueDate(peroidStartDate);
            if (CalendarHelper.daysBetween(new DateTime(), dueDate) <= getResources().getInteger(R.integer.stagemapper_length_of_preg_in_days)
         		   && CalendarUtil.yearsBetween(new DateTime(), dueDate) <= getResources().getInteger(R.integer.stagemapper_length_of_preg_in_years)) {
         	   // On this path only the period start is recorded; the dueDate field is left
         	   // unchanged.
         	   DueDateSelectionActivity.this.periodStartDate = peroidStartDate;
         	   setMember(dueDate);
         	   dueDateSelectionFinished(PERIOD_START_DIALOG_ID);
            } else {
                OkDialog.newDialog(DueDateSelectionActivity.this,
                        getString(R.string.error_invalid_cal_due_date), null).show(); 
            }

        }
    };

    /**
     * Indicate we are done, so a given leg of the flow is completed.
     * 
     */
    protected void dueDateSelectionFinished(int selectionMethod) {
		// When hadDueDate is true the screen just closes; otherwise the next setup screen is
		// opened first. selectionMethod does not affect the choice.
		if (hadDueDate) {
			finish();
		} else {
			Intent myintent = new Intent(this, PostDueDateSelectionActivity.class);
			startActivity(myintent);
			finish(); // do not return to this activity
		}
    }
    
    /**
     * 设置预产期
     * @param birthDate
     */
    private void setMember(DateTime birthDate){
    	// Builds a new Member each time instead of editing the current one, so only the auth token
    	// survives from an existing member. Without a member, the token is an empty string.
    	Member member =new Member();
    	if(application.getMember()!=null){
    		member.setAuthToken(application.getMember().getAuthToken());
    	}else{
    		member.setAuthToken("");
    	}
    	// The remaining fields get fixed values, and both member and child get uid 1.
    	member.setCreateDate(new DateTime());
    	member.setDad(false);
    	member.setEmailAddress("");
    	member.setFirstName("firstName");
    	member.setPostalCode(1);
    	member.setScreenName("");
    	member.setSessionId("");
    	member.setUpdateDate(new DateTime());
    	member.setUid(1L);
    	Child child =new Child();
        child.setCreateDate(new DateTime());
    	child.setUpdateDate(new DateTime());
    	child.setBirthDate(birthDate);
    	child.setUid(1L);
    	// The single child carries the due date as its birth date.
    	member.getChildren().add(child);
    	// Replaces whatever member the application held before.
    	application.setMember(member);
    }
    
    /**
     * Handles only START_WEBCONTENT_ACTIVITY messages and ignores any other what value. obj is
     * cast to String and passed as the URL extra.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
           if (m.what == START_WEBCONTENT_ACTIVITY) {
               Intent myIntent = new Intent(getBaseContext(), WebContentActivity.class);
               myIntent.putExtra(WebContentActivity.EXTRA_URL, (String)m.obj);
               startActivity(myIntent);
           }

        }
       };

}
