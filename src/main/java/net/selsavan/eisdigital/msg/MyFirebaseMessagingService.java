/*
 * Receives push messages, shows a system notification for them, and hands each payload to a
 * background worker. The title and body are converted from HTML to text. The whole data map is
 * serialized to JSON so it can travel both inside the notification's tap intent and into the
 * worker's input. getPendingIntent picks the tap target from whether an access token is stored.
 * When it returns null, no notification is shown, but the worker is still enqueued.
 * sendNotification posts through a high-importance channel on Android O and later, and through a
 * legacy high-priority builder on older versions.
 */
package net.selsavan.eisdigital.msg;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ixvevo.brand.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import net.selsavan.eisdigital.base.act.InboxActivity;
import net.selsavan.eisdigital.base.act.SplashActivity;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * Suppresses the lint warning about token refresh handling; this class does not override
 * onNewToken.
 */
@SuppressLint("MissingFirebaseInstanceTokenRefresh")

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Everything runs inside a catch of Throwable, so a bad payload is only printed. A missing
	 * title or body fails on replace before anything is shown. A non-numeric msgDateTime fails
	 * only after the notification is posted, so the user sees it but no worker is enqueued.
	 */
	@RequiresApi(api = Build.VERSION_CODES.N)
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		try {

			Map<String, String> messageData = remoteMessage.getData();

			if(messageData!=null) {
				// The same JSON string is used as the navigation payload and as the worker's
				// jsonData, so both see the full data map.
				String jsonData = JsonUtil.objectToJson(messageData);

				// Newlines become <br> before the HTML-to-text conversion, because HTML treats a
				// raw newline as ordinary whitespace.
				String title = UtilityService.htmlToText(messageData.get("title").replace("\n", "<br>"), getApplicationContext()).toString();
				String body = UtilityService.htmlToText(messageData.get("body").replace("\n", "<br>"), getApplicationContext()).toString();
				String action = messageData.get("action");

				//first notification
				PendingIntent pendingIntent = getPendingIntent(action, jsonData);
				// A null intent means there is nowhere to send the user. This happens when logged
				// in, the action has no navigation target, and NotifWorker.showNotifInApp rejects
				// it.
				if(pendingIntent!=null) {
					sendNotification(title, body, pendingIntent);
				}

				//second fetch Info
				Long msgDateTime = new Long(messageData.get("msgDateTime"));
				// Stays 0 when instituteId is absent or empty; NotifWorker reads 0 as "use the
				// stored institute id".
				Integer instId = 0;

				if(StringUtility.isNotEmpty(messageData.get("instituteId")))
					instId = Integer.parseInt(messageData.get("instituteId"));

				// These keys must match the names NotifWorker.doWork reads back.
				Data params = new Data.Builder()
						.putString("title", title)
						.putString("body", body)
						.putString("action", action)
						.putLong("msgDateTime", msgDateTime)
						.putInt("instId", instId)
						.putString("jsonData", jsonData)
						.build();

				OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(NotifWorker.class)
						.setInputData(params)
						.build();

				// Processing moves to a one-time background job, so saving and syncing happen
				// outside this message callback.
				WorkManager.getInstance().enqueue(oneTimeWorkRequest);
			}
		}
		catch (Throwable t){
			t.printStackTrace();
		}
	}

	private void sendNotification(String title, String body, PendingIntent resultPendingIntent) {

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// The channel ID and name come from string resources, so every message reuses one
			// channel. Re-creating an existing channel does not change its importance.
			String CHANNEL_ID = getString(R.string._eis_main_branch_icode)+"ChannelId";
			String CHANNEL_NAME = getString(R.string._eis_app_name)+ " Channel";

			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

			Notification notification;

			notification = new NotificationCompat.Builder(getBaseContext(), CHANNEL_ID)
					.setSmallIcon(R.drawable.logo_notif_small)
					.setContentTitle(title)
					.setContentText(body)
					.setLargeIcon(BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.logo_launcher))
					.setAutoCancel(true)
					.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(body))
					.setLights(Color.BLUE, 1, 1)
					.setColor(Color.rgb(206, 236, 245))
					.setSound(defaultSoundUri)
					.setContentIntent(resultPendingIntent).build();

			// nextInt(8999) yields 0..8998, so ids fall in 1000..9998. Because the id is random,
			// messages usually stack as separate notifications. Two messages that draw the same id
			// replace one another.
			int notificationId = (new Random().nextInt(9000 - 1) + 1000);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			PermissionUtility permissionUtility = new PermissionUtility(getApplicationContext());

			// Posting continues below whether or not notifications are enabled.
			if(!notificationManager.areNotificationsEnabled()){
				permissionUtility.isNotificationAllowed();
			}

			// On O and later the channel must exist before notify, or the notification is not
			// shown.
			notificationManager.createNotificationChannel(notificationChannel);
			notificationManager.notify(notificationId, notification);

		} else {

			// Older versions have no channels, so vibration and priority are set on the builder
			// itself. The vibration pattern starts with a 500 ms delay, then alternates 500 ms on
			// and off.
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.logo_notif_small)
					.setLargeIcon(BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.logo_launcher))
					.setContentTitle(title)
					.setContentText(body)
					.setAutoCancel(true)
					.setVibrate(new long[]{500, 500, 500, 500, 500})
					.setLights(Color.BLUE, 1, 1)
					.setColor(Color.rgb(206, 236, 245))
					.setSound(defaultSoundUri)
					.setPriority(Notification.PRIORITY_HIGH)
					.setContentIntent(resultPendingIntent);

			int notificationId = (new Random().nextInt(9000 - 1) + 1000);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notificationBuilder.build());
		}
	}

	/**
	 * Without a stored access token, the tap always opens the splash screen. Otherwise the inbox
	 * supplies a target from the action and JSON. If it supplies none, the plain inbox is used
	 * only for actions that are shown in the app.
	 */
	private PendingIntent getPendingIntent(String action, String jsonData) {
		PendingIntent pendingIntent = null;
		String accessToken = PrefHelper.get(this).getAccessToken();
		Intent intent=null;

		if(StringUtility.isEmpty(accessToken)) {
			intent = new Intent(this, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 is used for every notification. A later one with an equal intent
			// therefore overwrites, through FLAG_UPDATE_CURRENT, the extras held by earlier ones.
			pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else {
			intent = InboxActivity.getNavigationIntent(this, action, jsonData);

			if(intent==null && NotifWorker.showNotifInApp(action))
				intent = new Intent(this, InboxActivity.class);

			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			}
		}

		return pendingIntent;
	}

}
