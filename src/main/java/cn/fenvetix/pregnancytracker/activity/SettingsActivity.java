/*
 * Settings screen with four rows: change the due date, reset all data, toggle the daily
 * notification, and about. Row positions from initItems must match the cases in menuClicked. A new
 * due date from the picker is applied locally for visitors; members first post it to the server
 * and apply it only on a success response. Applying updates the application, reinitialises its
 * data and, after a short delay on the handler, broadcasts EXTRA_UPDATE_DUE_DATE. The notification
 * row stores an on/off flag in shared preferences and arms or cancels a daily repeating alarm
 * aimed at NotificationReceiver.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.Member;
import cn.fenvetix.pregnancytracker.http.HttpReqClient;
import cn.fenvetix.pregnancytracker.http.HttpResult;
import cn.fenvetix.pregnancytracker.intrface.IHttpResult;
import cn.fenvetix.pregnancytracker.receiver.NotificationReceiver;
import cn.fenvetix.pregnancytracker.util.CalendarHelper;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;
import cn.fenvetix.pregnancytracker.util.StringUtil;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;
import cn.fenvetix.pregnancytracker.widget.JodaDatePickerDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SettingsActivity extends BaseActivity {
	/**
	 * Used as a local-broadcast action in resetDueDate, not as an intent extra.
	 */
	public static final String EXTRA_UPDATE_DUE_DATE = "PregSettingsActivity_update_due_date";
	private MPTApplication application;
	private ListView itemList;
	
	/**
	 * Millisecond sizes used by getStartMillis.
	 */
	private final long HOUR_MILLIS = 1000 * 60 * 60;
    private final long MINUTE_MILLI = 1000 * 60;
    private final long SECOND_MILLI = 1000;
    /**
     * Hour of day for the daily notification, read from the notification_time integer resource in
     * init; it stays 0 until then.
     */
    private int NOTIFICATION_TIME = 0;
    
    /**
     * Message.what of the delayed due-date reset posted to handler.
     */
    private final int MSG_RESET_DUE_DATE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}
	
	/**
	 * Page-view and session tracking start here and stop in onStop, pairing each visible period of
	 * the screen.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        
        TrackingHelper.getInstance().trackOmniturePageView("More");
        TrackingHelper.getInstance().comscoreEnterForeground();
        TrackingHelper.getInstance().trackStartSession(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        TrackingHelper.getInstance().comscoreExitForeground();
        TrackingHelper.getInstance().trackStopSession(this);
    }

	private void init(){
		application = (MPTApplication) getApplication();
		setView(R.layout.settings);
		NOTIFICATION_TIME = getResources().getInteger(R.integer.notification_time);
		
		itemList = (ListView)findViewById(R.id.list_view_settings);
		initItems();
		setPageTitle(getString(R.string.settings));
		
		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuClicked(position);
			}
		});
	}
	
	private void menuClicked(int position){
		// Cases follow the order in which initItems adds rows. The due-date and reset rows use
		// managed dialogs, while the notification dialog is built fresh on each tap.
		switch (position) {
		case 0:
			showDialog(R.id.dialog_change_due_date);
			break;
		case 1:
			showDialog(R.id.dialog_reset_all_info);
			break;
		case 2:
		    notificationDialog();
		    break;
		case 3:
			Intent intent = new Intent(this,AboutActivity.class);
			nextPage(intent);
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == R.id.dialog_change_due_date)
		    return updateMemberDueDateDialog();
		else if (id == R.id.dialog_reset_all_info)
		    return resetAllInfoDialog();
		else 
		    return null;
	}
	
	private void notificationDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.pref_notification_title).setMessage(
                        R.string.pref_notification_summary);
	    // The stored flag decides both the label and the action. When notifications are on, the
	    // button reads close and turns them off; when off, it reads open and turns them on.
	    boolean opened = SharedPreferencesUtil.getInstance().getBoolean(SharedPreferencesUtil.KEY_SET_NOTIFICATION);
	    int tipResId = R.string.open;
	    if (opened)
	        tipResId = R.string.close;
	    builder.setPositiveButton(tipResId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (opened) {
                    SharedPreferencesUtil.getInstance().setHasNotification(false);
                    closeNotificationAlarm();
                } else {
                    SharedPreferencesUtil.getInstance().setHasNotification(true);
                    openNotificationAlarm();
                }
            }
        });
	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
	    builder.create().show();
	}
	
	private Dialog resetAllInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.pref_reset_title).setMessage(
						R.string.dialog_text_reset_all);

		// Only the positive button resets anything; the negative button just closes the dialog.
		builder.setPositiveButton(R.string.dialog_reset_button, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				resetAllUser();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
		return builder.create();
	}

	private void resetAllUser() {
	    // Clears web cookies, the signed-in member and all stored preferences, then returns to the
	    // splash screen with CLEAR_TOP. A local logout broadcast lets other screens in this
	    // process react.
	    CookieManager cookieManager = CookieManager.getInstance();  
	    cookieManager.removeAllCookie();
		application.setMember(null);
		SharedPreferencesUtil.getInstance().reset();

		Intent intent = new Intent(this, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Constants.ACTION_LOGOUT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	}

	private Dialog updateMemberDueDateDialog() {
	    // The picker starts at the current due date, or at the present moment when none is set.
	    DateTime selDate = application.getDueDate();
        if (selDate == null)
            selDate = new DateTime();
		JodaDatePickerDialog dialog = new JodaDatePickerDialog(this,
		        new JodaDatePickerDialog.BugFixedOnJodaDateSetListener(new JodaDatePickerDialog.OnJodaDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, DateTime dueDate) {
                            // Visitors have the date applied at once; members go through
                            // updateDueDate and get it applied only after the server accepts it.
                            if (application.isVistor())
                                sendResetDueDateMsg(dueDate);
                            else
                                updateDueDate(dueDate);
                        }
                    }), selDate);

		dialog.setTitle(R.string.pref_change_duedate_title);
		return dialog;
	}
	
	private void updateDueDate(final DateTime dueDate) {
        Member member = application.getMember();
        // A LinkedHashMap keeps the parameters in insertion order. babyId is the member's uid,
        // name and gender are fixed values, and the auth token is URL-encoded.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("babyId", "" + member.getUid());
        params.put("name", "pregnancy");
        params.put("gender", "u");
        params.put("authToken", URLEncoder.encode(member.getAuthToken()));
        params.put("year", "" + dueDate.getYear());
        // The month is sent zero-based, so Joda month 3 goes out as 2; year and day are sent
        // unchanged.
        params.put("month", "" + (dueDate.getMonthOfYear() - 1));
        params.put("day", "" + dueDate.getDayOfMonth());
        HttpReqClient reqClient = new HttpReqClient(this);
        reqClient.request(Constants.UPDATE_BABY_INFO_URL, params, HttpReqClient.HTTP_METHOD_POST, new IHttpResult() {

            @Override
            public void onSuccess(HttpResult httpResult) {
                String result = httpResult.getResult();
                // An empty or blank body is reported as no connectivity. Otherwise Jsoup parses
                // the reply, and it counts as success only when the trimmed status text is
                // "Success" in any case and statusCode is "200". Missing tags give empty text and
                // fall to the failure toast.
                if (!StringUtil.isEmptyAndBlank(result)) {
                    Document doc = Jsoup.parse(result);

                    Elements eStatus = doc.getElementsByTag("status");
                    Elements eStatusCode = doc.getElementsByTag("statusCode");
                    if (eStatus != null && eStatusCode != null) {
                        String status = eStatus.text();
                        String statusCode = eStatusCode.text();
                        if ("Success".equalsIgnoreCase(status.trim())
                                && "200".equals(statusCode.trim())) {
                            sendResetDueDateMsg(dueDate);
                        } else {
                            toast.show(R.string.update_due_date_failed);
                        }
                    } else {
                        toast.show(R.string.update_due_date_failed);
                    }
                } else {
                    toast.show(R.string.no_network_connectivity_dialog_message);
                }
            }

            @Override
            public void onFailed() {
                toast.show(R.string.update_due_date_failed);
            }
        });
    }

	@Override
	protected void reload() {
		
	}
	
	private void initItems(){
		List<ItemInfo> itemlist = new ArrayList<ItemInfo>();
		itemlist.add(new ItemInfo(getString(R.string.pref_change_duedate_title),getString(R.string.pref_change_duedate_summary)));
		itemlist.add(new ItemInfo(getString(R.string.pref_reset_title), getString(R.string.pref_reset_summary)));
		itemlist.add(new ItemInfo(getString(R.string.pref_notification_title), getString(R.string.pref_notification_summary)));
		itemlist.add(new ItemInfo(getString(R.string.about_us),null));
		
		itemList.setAdapter(new SettingsAdapter(itemlist));
	}
	
	/**
	 * getItem returns null and getItemId 0; menuClicked works from the row position alone.
	 */
	private class SettingsAdapter extends BaseAdapter{
		private List<ItemInfo> itemlist;
		
		public SettingsAdapter(List<ItemInfo> list){
			this.itemlist = list;
		}

        @Override
        public int getCount() {
            return itemlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
        	// Rows are recycled: a row is inflated only when convertView is null, and its two
        	// TextViews are cached in a ViewHolder kept as the view's tag.
        	if(convertView == null){
        		holder = new ViewHolder();
        		convertView = getLayoutInflater().inflate(R.layout.settings_item, null);
        		holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
        		holder.tvSummary = (TextView)convertView.findViewById(R.id.tv_summary);
        		convertView.setTag(holder);
        	}else
        		holder = (ViewHolder)convertView.getTag();
        	
        	ItemInfo item = itemlist.get(position);
        	holder.tvTitle.setText(item.getTitle());
        	// Visibility is set in both branches because a recycled row may still carry the
        	// previous row's state; a summary that is empty or blank is hidden.
        	if (StringUtil.isEmptyAndBlank(item.getSummary()))
        	    holder.tvSummary.setVisibility(View.GONE);
        	else {
        	    holder.tvSummary.setVisibility(View.VISIBLE);
        	    holder.tvSummary.setText(item.getSummary());
        	}
        	return convertView;
        }
        
        class ViewHolder{
        	TextView tvTitle;
        	TextView tvSummary;
        }
	}
	
	/**
	 * Title and summary of one settings row; the about row is built with a null summary.
	 */
	private class ItemInfo{
		private String title,summary;
		
		public ItemInfo(){}
		
		public ItemInfo(String title,String summary){
			this.title = title;
			this.summary = summary;
		}
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getSummary() {
			return summary;
		}
		public void setSummary(String summary) {
			this.summary = summary;
		}
		
	}
    
    private void openNotificationAlarm() {
        // Uses the same receiver intent and request code 0 as closeNotificationAlarm, so the
        // PendingIntent built there matches this one and cancel removes this alarm. The RTC alarm
        // repeats once a day from getStartMillis and does not wake the device.
        Intent intent = new Intent(getApplication(), NotificationReceiver.class);
        AlarmManager am = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getBroadcast(getApplication(), 0, intent, 0);
        am.setRepeating(AlarmManager.RTC, getStartMillis(), AlarmManager.INTERVAL_DAY, operation);
    }
    
    // Start time of the daily notification alarm, truncated to the full hour
    private long getStartMillis () {
        DateTime dt = CalendarHelper.getNow();
        
        long currentTimeMillis = dt.getMillis();
        if (dt.getHourOfDay() > NOTIFICATION_TIME) {
            currentTimeMillis = currentTimeMillis - (dt.getHourOfDay() - 16) * HOUR_MILLIS;
        } else if (dt.getHourOfDay() < NOTIFICATION_TIME) {
            currentTimeMillis = currentTimeMillis + (NOTIFICATION_TIME - dt.getHourOfDay()) * HOUR_MILLIS;
        }
        // Minutes and seconds are removed separately, leaving the result on a whole hour.
        if (dt.getMinuteOfHour() > 0) {
            currentTimeMillis = currentTimeMillis - (dt.getMinuteOfHour() * MINUTE_MILLI);
        }
        if (dt.getSecondOfMinute() > 0) {
            currentTimeMillis = currentTimeMillis - (dt.getSecondOfMinute() * SECOND_MILLI );
        }

        return currentTimeMillis;
    }
    
    private void closeNotificationAlarm() {
        Intent intent = new Intent(getApplication(), NotificationReceiver.class);
        AlarmManager am = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getBroadcast(getApplication(), 0, intent, 0);
        am.cancel(operation);
    }
    
    /**
     * Created while the activity is constructed on the main thread, so resetDueDate runs on that
     * thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_RESET_DUE_DATE:
                    resetDueDate((DateTime)msg.obj);
                    break;
            }
        }
    };
    
    /**
     * Both the visitor and member paths end here. The due date is stored and the data
     * reinitialised at once, and the success toast shows straight away. resetDueDate follows 300
     * ms later through handler.
     */
    private void sendResetDueDateMsg(DateTime dueDate) {
        application.updateDueDate(dueDate);
        ((MPTApplication) getApplication()).initData();
        Message msg = handler.obtainMessage();
        msg.what = MSG_RESET_DUE_DATE;
        msg.obj = dueDate;
        handler.sendMessageDelayed(msg, 300);
        toast.show(R.string.update_due_date_success);
    }
    
    /**
     * Calls application.gc(true), then broadcasts the EXTRA_UPDATE_DUE_DATE action locally with no
     * extras.
     */
    private void resetDueDate(DateTime dueDate){
    	application.gc(true);
    	Intent intent = new Intent(EXTRA_UPDATE_DUE_DATE);
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
