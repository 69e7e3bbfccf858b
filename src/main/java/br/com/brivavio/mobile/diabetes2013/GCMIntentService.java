/*
 * Receives GCM push callbacks. On registration it sends the token to the server through
 * DeviceManagement and stores the result as GCMRegistrar's registered-on-server flag. On a message
 * it reports delivery, turns the "payload" extra into a Bundle and posts a system notification.
 * The presence of "urlSchema" decides between a plain notification and one with action buttons.
 * Both kinds build PendingIntents that open ProccessNotificationCompatActivity, or AlertActivity
 * when the payload names stored content, and all are keyed by the message id, which serves as both
 * notification id and request code.
 */
package br.com.brivavio.mobile.diabetes2013;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.brivavio.mobilesolution.component.ComponentItemPortalManagement;
import br.com.brivavio.mobilesolution.component.alert.AlertActivity;
import br.com.brivavio.mobilesolution.component.alert.AlertComponent;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ComponentItemPortalVO;
import br.com.brivavio.mobilesolution.content.ContentManagement;
import br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO;
import br.com.brivavio.mobilesolution.device.DeviceManagement;
import br.com.brivavio.mobilesolution.foundation.CancelNotificationActivity;
import br.com.brivavio.mobilesolution.foundation.Constants;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;

public class GCMIntentService extends GCMBaseIntentService {
	
	private static final String TAG = "GCMIntentService";
	/**
	 * The id from Constants is handed to the GCM base service as its sender id.
	 */
	public GCMIntentService() {
		super(Constants.GCM_APPLICATION_ID);
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		boolean registered = new DeviceManagement(context).syncAddToken(registrationId);
		// The server's answer becomes the registered-on-server flag, so when the upload failed,
		// GCMRegisterManager.register sees false on a later call and tries the upload again.
		GCMRegistrar.setRegisteredOnServer(context, registered);
	}
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		// This branch only logs; the unregister callback neither contacts the server nor changes
		// the flag.
		if (!GCMRegistrar.isRegisteredOnServer(context)) {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		generateNotification(context, intent.getExtras());
	}
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	private void generateNotification(Context context, Bundle bundle) {
		String ticker = bundle.getString("ticker");
		String title  = bundle.getString("title");
		String message = bundle.getString("body");
		String strMessageId = bundle.getString("messageId");
		String strPayload = bundle.getString("payload");
		String urlSchema = bundle.getString("urlSchema");//urlSchema
		String cancelButton = bundle.getString("cancelButton");//Cancel Button
		String otherButton = bundle.getString("otherButton");//Other Button
		
		
		// A missing or non-numeric "messageId" makes parseInt throw and leaves 0, so such messages
		// all use notification id 0 and request code 0, and each replaces the one before.
		int messageId = 0;
		try {
			messageId = Integer.parseInt(strMessageId);
		} catch (Exception e) { }
		
		AlertComponent alertComponent = new AlertComponent(context, "ALERT", 0L, 0L, null);
		// Delivery is reported with the raw string id before the title/body check, so messages
		// that end up showing nothing are still reported.
		alertComponent.notificationDelivered(strMessageId);
		
		// Something is posted only if title or body is non-empty; for example, a null title with
		// body "" posts nothing.
		if ((title != null && !"".equals(title)) || (message != null && !"".equals(message))) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Bundle payload = processPayload(strPayload);
			
			Notification notification;
			// The path is chosen by whether urlSchema is present, not by the button labels, so a
			// message without urlSchema never gets buttons.
			if (urlSchema != null) {
				notification = getActionsNotification(context, bundle, messageId, title, message, ticker, cancelButton, otherButton, urlSchema, payload);
			} else {
				notification = getSimpleNotification(context, bundle, messageId, title, message, ticker, payload, urlSchema);
			}
			
			// Posting with an id already on screen replaces that notification.
			notificationManager.notify(messageId, notification);
		}
	}
	private ContentVO getContent(Context context, long contentId){
		ContentVO contentVO = new ContentManagement(context).findByContentId(context, contentId);
		return contentVO;
	}
	/**
	 * Splits "k1=v1;k2=v2" into string extras, cutting each piece at its first "=", so "A=b=c"
	 * yields key "A" and value "b=c". Pieces without "=" are skipped. A null payload gives an
	 * empty Bundle, which lets getEventWeekPendingIntent read CONTENT_ID without a null check.
	 */
	private Bundle processPayload(String payload){
		Bundle bundle = new Bundle();
		if (payload != null){
			String[] split = payload.split(";");
			for(String v : split){
				if (v.indexOf("=") < 0) {
					continue;
				}
				String key = v.substring(0,v.indexOf("="));
				String value = v.substring(v.indexOf("=")+1,v.length());
				bundle.putString(key, value);
			}
			return bundle;
		}
		return bundle;
	}
	
	/**
	 * Called from generateNotification only when urlSchema is null, so the content intent it
	 * builds carries no data URI.
	 */
	private Notification getSimpleNotification(Context context, Bundle bundle, int messageId, String title, String message, String ticker, Bundle payload, String urlSchema){
		int icon = R.drawable.ic_stat_sbd;
		long when = System.currentTimeMillis();		
		PendingIntent diabetesPendingIntent = getEventWeekPendingIntent(context, bundle, messageId, payload, urlSchema);
		NotificationCompat.Builder notificationBuilder =
		new NotificationCompat.Builder(this)
				.setSmallIcon(icon)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setContentTitle(title)
		        .setContentText(message)
		        .setTicker(ticker)
		        .setWhen(when)
		        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
		        .setAutoCancel(true)
		        .setPriority(NotificationCompat.PRIORITY_MAX)
		        .setContentIntent(diabetesPendingIntent)
		        .setStyle(new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(title).setSummaryText(message));
		return notificationBuilder.build();
	}
	/**
	 * Used below API 16, where it builds the notification through the platform constructor and
	 * setLatestEventInfo; unlike the builder paths it sets no auto-cancel flag.
	 */
	private Notification getSimpleNotificationCompat(Context context, Bundle bundle, int messageId, String title, String message, String ticker, Bundle payload, String urlSchema){
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();		
		PendingIntent diabetesPendingIntent = getEventWeekPendingIntent(context, bundle, messageId, payload, urlSchema);
		Notification notification = new Notification(icon, ticker, when);
		notification.setLatestEventInfo(context, title, message, diabetesPendingIntent);
		notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		return notification;
	}
	
	private Notification getActionsNotification(Context context, Bundle bundle, int messageId, String title, String message, String ticker, String cancelButton, String otherButton, String urlSchema, Bundle payload){
		Notification notification;
		
		// Abaixo do android 4.1 (API 16) usa a notificacao simples, sem botoes
		if (Build.VERSION.SDK_INT < 16) {
			// Buttons cannot be shown here, but the labels stay in the copied extras, and
			// ProccessNotificationCompatActivity shows them as a dialog when it is the tap target.
			notification = getSimpleNotificationCompat(context, bundle, messageId, title, message, ticker, payload, urlSchema);
		} else {//Se for API 16 ou maior monta a notification com botoes
			int icon = R.drawable.ic_stat_sbd;
			long when = System.currentTimeMillis();
			//Esse Activity sera chamado se o usuario clicar em cancelar
			Intent archiveIntent = new Intent(context, CancelNotificationActivity.class);
			archiveIntent.putExtra("notificationId", messageId);
			// Request code messageId keeps different messages' pending intents apart, and the
			// distinct target class keeps this one apart from the tap intent of the same message.
			PendingIntent cancelPendingIntent = PendingIntent.getActivity(context, messageId, archiveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			//Vai chamar esse intent qdo o usuario clicar no botao "otherButton" ou clicar na notificacao.
			PendingIntent actionOtherPedingIntent = getActionOtherPedingIntent(context, bundle, messageId, urlSchema);
			
			NotificationCompat.Builder notificationBuilder =
			new NotificationCompat.Builder(this)
					.setSmallIcon(icon)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
					.setContentTitle(title)
			        .setContentText(message)
			        .setTicker(ticker)
			        .setWhen(when)
			        .setAutoCancel(true)
			        .setPriority(NotificationCompat.PRIORITY_MAX)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(title).setSummaryText(message))
			        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			
			boolean isCancelAdded = false;
			boolean isOtherAdded = false;
			
			if (cancelButton != null){
				notificationBuilder.addAction(R.drawable.ic_action_cancel, cancelButton, cancelPendingIntent);
				isCancelAdded = true;
			}
			
			if (otherButton != null){
				notificationBuilder.addAction(R.drawable.ic_action_forward, otherButton, actionOtherPedingIntent);
				isOtherAdded = true;
			}
			
			// With no button label, a tap goes through getEventWeekPendingIntent, which can route
			// to AlertActivity. With any button, tapping the body behaves like the "other" button.
			if (!isCancelAdded && !isOtherAdded){
				notificationBuilder.setAutoCancel(true);
				notificationBuilder.setContentIntent(getEventWeekPendingIntent(context, bundle, messageId, payload, urlSchema));
			} else {
				notificationBuilder.setContentIntent(actionOtherPedingIntent);
			}
			
			notification = notificationBuilder.build();
		}
		return notification;
	}
	
	private PendingIntent getActionOtherPedingIntent(Context context, Bundle bundle, int messageId, String urlSchema){
		Uri uri = Uri.parse(urlSchema);
		Intent diabetesActionsIntent = new Intent(context, ProccessNotificationCompatActivity.class);
		diabetesActionsIntent.putExtras(bundle);
		diabetesActionsIntent.setData(uri);
		diabetesActionsIntent.putExtra("notificationId", messageId);
		diabetesActionsIntent.putExtra("actionCode", uri.getHost());
		diabetesActionsIntent.putExtra("screenName", context.getString(R.string.app_name));
		diabetesActionsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent qrcodePedingIntent = PendingIntent.getActivity(context, messageId, diabetesActionsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return qrcodePedingIntent;
	}
	
	/**
	 * Builds the tap target. By default it is ProccessNotificationCompatActivity with the message
	 * extras. When the payload's CONTENT_ID resolves to stored content, the target switches to
	 * AlertActivity with that content's fields, and the alert component is synchronized before the
	 * PendingIntent is created.
	 */
	private PendingIntent getEventWeekPendingIntent (Context context, Bundle bundle, int messageId, Bundle payload, String urlSchema){
		ContentVO contentVO = null;
		byte[] componentIconDrawableBytes = null;
		String strContentId = payload.getString("CONTENT_ID");
		
		if (strContentId != null) {
			try {
				// A non-numeric CONTENT_ID makes Long.valueOf throw, which leaves contentVO null
				// and keeps the generic target.
				contentVO = getContent(context, Long.valueOf(strContentId));
			} catch (Exception e) { }
		}
		
		// Monta um Intent generico (o Event)
		Intent diabetesIntent = new Intent(context, ProccessNotificationCompatActivity.class);
		diabetesIntent.putExtras(bundle);
		diabetesIntent.putExtra("notificationId", messageId);
		diabetesIntent.putExtra("messageId", messageId);
		 
		if (urlSchema != null){
			Uri uri = Uri.parse(urlSchema);
			diabetesIntent.setData(uri);
		}
		
		if (contentVO != null){
			try {
				// The alert drawable is re-encoded as PNG and sent as bytes; if any step throws,
				// the icon extra is simply absent.
				Bitmap actionBarIcon = BitmapFactory.decodeResource(getResources(), R.drawable.alert);
				BitmapDrawable componentIconDrawable = new BitmapDrawable(getResources(), actionBarIcon);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if (componentIconDrawable != null && componentIconDrawable.getBitmap() != null){
					componentIconDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
					componentIconDrawableBytes = baos.toByteArray();
				}
				
				diabetesIntent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes); 
			} catch (Exception e) { }
			//Muda o Intent para o AlertActivity e envia os dados do contentVO
			diabetesIntent.setClass(context, AlertActivity.class);
			diabetesIntent.putExtra("contentId", contentVO.getContentId());
			diabetesIntent.putExtra("bannerUrl", contentVO.getBannerUrl());
			diabetesIntent.putExtra("componentName", context.getString(R.string.alert));
			diabetesIntent.putExtra("componentDefinitionCode", "ALERT");
			// Stays 0 when no local portal item exists for this content, so synchronize then runs
			// with version 0.
			long alertVersion = 0L;
			ComponentItemPortalVO componentItemPortalVO = new ComponentItemPortalManagement(context).findByContentIdAndComponentDefinitionCode(contentVO.getContentId(), "ALERT");
			if (componentItemPortalVO != null){
				alertVersion = componentItemPortalVO.getVersionLocal();
			} 
			AlertComponent alerteComponent = new AlertComponent(context, "ALERT", 0L, contentVO.getContentId(), null);
			alerteComponent.synchronize(alertVersion, "ALERT");
		}
		// Monta uma PendingIntent para o Intent Inicial
		PendingIntent qrcodePedingIntent = PendingIntent.getActivity(context, messageId, diabetesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return qrcodePedingIntent;
	}

}
