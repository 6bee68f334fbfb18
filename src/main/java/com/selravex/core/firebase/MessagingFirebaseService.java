package com.selravex.core.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selravex.core.R;
import com.selravex.core.activity.MainActivity;

/**
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * MainActivity when tapped. onMessageReceived chooses where the title and body come from, and
 * sendNotification builds and posts the notification.
 */
public class MessagingFirebaseService
	extends FirebaseMessagingService
{
	private static final String TAG = "MessagingFirebase";
	
	@Override
	public void onMessageReceived( RemoteMessage message )
	{
		// When message.getNotification() is null, the title and body are read from the message's
		// data map under the keys title and body.
		if( message.getNotification() == null )
		{
			this.sendNotification( message.getData().get( "title" ), message.getData().get( "body" ) );
		}
		else
		{
			this.sendNotification( message.getNotification().getTitle(), message.getNotification().getBody() );
		}
	}
	
	private void sendNotification( String title, String body )
	{
		final Intent intent = new Intent( this, MainActivity.class );
		// CLEAR_TOP makes a running MainActivity the top of its task by finishing any activities
		// above it, rather than stacking a second copy.
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		// Request code 0 and FLAG_ONE_SHOT mean the pending intent can fire only once.
		final PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, intent, PendingIntent.FLAG_ONE_SHOT );
		
		final Uri defaultSoundUri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( this )
			.setSmallIcon( R.drawable.ic_stat_ic_notification )
			.setContentTitle( title == null ? this.getString( R.string.app_name ) : title )
			.setContentText( body )
			.setAutoCancel( true )
			.setSound( defaultSoundUri )
			.setContentIntent( pendingIntent );
		
		final NotificationManager notificationManager = (NotificationManager)this.getSystemService( Context.NOTIFICATION_SERVICE );
		// The id is fixed, so each new notification replaces the one already shown instead of
		// adding another.
		final int notificationId = 0;
		notificationManager.notify( notificationId, notificationBuilder.build() );
	}
}
