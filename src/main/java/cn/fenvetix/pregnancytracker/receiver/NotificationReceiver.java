/*
 * Runs on the main thread, and the data build happens inline, before the service is started.
 */
package cn.fenvetix.pregnancytracker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.service.NotificationService;

/**
 * Target of the daily reminder alarm. The service posts only for the current day, so the day list
 * is built first when a due date is stored.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MPTApplication app = (MPTApplication) context.getApplicationContext();
		if (app.getDueDate() != null) {
			app.initData();
		}
		// The service is started even when no due date is stored.
		context.startService(new Intent(context, NotificationService.class));
	}
}
