package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Tencent XG push (not served). registerPush answers onSuccess with a token made on
 * the device; addLocalNotification posts a real notification whose click is delivered, like a
 * pushed message, as a broadcast that XGPushBaseReceiver turns into its callback.
 */
public class XGPushManager {
	private static int nextNotificationId = 1;

	public static void registerPush(Context context, XGIOperateCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		if (callback != null) {
			// The callback runs at once on the caller's thread, before registerPush returns,
			// whereas XG push answers later, after contacting its servers.
			callback.onSuccess(token, 0);
		}
	}

	public static long addLocalNotification(Context context, XGLocalMessage message) {
		int id = nextNotificationId++;
		message.setBuilderId(id);
		Intent click = new Intent(XGPushBaseReceiver.ACTION_CLICKED).setPackage(context.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_MSG_ID, (long) id)
				.putExtra(XGPushBaseReceiver.EXTRA_TITLE, message.getTitle())
				.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, message.getContent())
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, message.getCustomContent());
		PendingIntent pending = PendingIntent.getBroadcast(context, id, click,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(message.getTitle())
				.setContentText(message.getContent())
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
		return id;
	}
}
