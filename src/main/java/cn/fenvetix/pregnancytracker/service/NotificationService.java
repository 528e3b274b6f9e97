/*
 * Posts a weekly reading notification. Each handled intent rebuilds the notification manager and
 * builder in init. showNotification then checks the application's current Day and the notification
 * preference, and only on day 1 of a week looks up that day's first text artifact through getData.
 * The artifact's teaser and category become the notification text and title, and tapping the
 * notification opens SplashActivity.
 */
package cn.fenvetix.pregnancytracker.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.activity.SplashActivity;
import cn.fenvetix.pregnancytracker.bean.preg.Day;
import cn.fenvetix.pregnancytracker.bean.preg.LocalArtifact;
import cn.fenvetix.pregnancytracker.db.BaseSqliterHelper;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class NotificationService extends IntentService {
	private NotificationManager notificationManager = null;
	private Notification.Builder notificationBuilder = null;

	public NotificationService(String name) {
		super(name);
	}

	/**
	 * IntentService needs a no-argument constructor so the system can instantiate it; the name
	 * labels its worker thread.
	 */
	public NotificationService() {
		this("NotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// init must run first, because showNotification uses the manager and builder, which are
		// null until then.
		init();
		showNotification();
	}

	private void showNotification() {
		Day day = ((MPTApplication) getApplication()).getCurrentDay();
		boolean show = SharedPreferencesUtil.getInstance().getBoolean(SharedPreferencesUtil.KEY_SET_NOTIFICATION);
		// All three conditions must hold; for example, a Day with dayOfWeek 3 posts nothing even
		// when notifications are enabled.
		if (day != null && show && day.getDayOfWeek() == 1) {
			LocalArtifact artifact = getData(day);
			if (artifact == null) {
				return;
			}
			Intent i = new Intent(this, SplashActivity.class); 
			i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT); 
			// Request code 0 with FLAG_UPDATE_CURRENT reuses and updates a single PendingIntent
			// for every post.
			PendingIntent intent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT); 
			@SuppressWarnings("deprecation")
			Notification notification = notificationBuilder.setContentText(artifact.getTeaser())
					.setContentTitle(artifact.getCategory()).setWhen(System.currentTimeMillis())
					.setAutoCancel(true).setContentIntent(intent).getNotification();
			if (notification != null) {
				notification.defaults = Notification.DEFAULT_SOUND;
				// A fixed id means a later post replaces the earlier notification instead of
				// stacking.
				notificationManager.notify(R.layout.main, notification);
			}
		}
	}

	private void init() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationBuilder = new Notification.Builder(this);
		notificationBuilder.setSmallIcon(R.drawable.app_icon).setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
	}

	// First artifact of the given day whose type contains "text", or null.
	private LocalArtifact getData(Day day) {
		Dao<LocalArtifact, Integer> dao = new BaseSqliterHelper<LocalArtifact>(
				getApplication(), "data", LocalArtifact.class).getLocalDao();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// These keys are column names for queryForFieldValues; only rows matching both week and
		// day_of_week are returned.
		map.put("week", day.getWeek());
		map.put("day_of_week", day.getDayOfWeek());
		try {
			List<LocalArtifact> list = dao.queryForFieldValues(map);
			if (list == null) {
				return null;
			}
			for (LocalArtifact la : list) {
				if (la.getArtifactType().contains("text")) {
					return la;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
