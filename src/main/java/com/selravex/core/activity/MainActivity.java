/*
 * Serves as the app's home screen. On a fresh launch it pulls server configuration, picks a
 * startup dialog in showTip, and adds a main fragment chosen by package name, falling back to the
 * OPDS feed sources fragment if that fails. Push payloads reach showMessage by two paths, both
 * ending in ConfigSettings.handleRemoteNotification: the launch or new intent through
 * checkMessage, and a broadcast receiver registered in onCreate and onResume and dropped in
 * onPause. Each session's length is added to a stored total in onDestroy, and showTip uses that
 * total to choose a dialog. Apptentive unread counts drive an action-bar badge and a prompt when
 * the count grows.
 */
package com.selravex.core.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;
import com.apsalar.sdk.Apsalar;
import com.crashlytics.android.Crashlytics;
import com.selravex.core.R;
import com.selravex.core.activity.generic.SelraVexActivity;
import com.selravex.core.config.ClassConfig;
import com.selravex.core.config.Config;
import com.selravex.core.config.ConfigSettings;
import com.selravex.core.config.GuidedReadingSettings;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.fragment.OPDSFeedSourcesFragment;
import com.selravex.core.util.Utils;
import com.pushwoosh.BasePushMessageReceiver;
import com.pushwoosh.BaseRegistrationReceiver;
import com.pushwoosh.PushManager;
import com.readystatesoftware.viewbadger.BadgeView;

import org.json.JSONObject;

public class MainActivity extends SelraVexActivity
{
	/**
	 * Elapsed-realtime stamp taken in onCreate. onDestroy subtracts it to get this session's
	 * length. Elapsed realtime keeps counting through sleep and ignores changes to the wall clock.
	 */
	private long launchElapsedTime;
	/**
	 * Receives the push-registration broadcast and runs it through checkMessage, the same path
	 * used for launch intents.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BaseRegistrationReceiver()
	{
		@Override
		public void onRegisterActionReceive( Context context, Intent intent )
		{
			checkMessage( intent );
		}
	};
	
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver()
	{
		@Override
		protected void onMessageReceive( Intent intent )
		{
			// The push payload arrives as a JSON string under this extra. showMessage parses it
			// and catches any parse failure.
			showMessage( intent.getExtras().getString( "pw_data_json_string" ) );
		}
	};

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		Crashlytics.start( this );

		launchElapsedTime = SystemClock.elapsedRealtime();
		
		Utils.fixTitleForLG_4_2_2( this );

		// Server config and startup dialogs run only on a fresh start, not when the activity is
		// recreated from saved state, so the dialogs do not reappear after a rotation.
		if( savedInstanceState == null )
		{
			ConfigSettings.configAppWithConfigDataFromServer( MainActivity.this );

			showTip();
		}

		// Receivers are registered here and again in onResume. registerReceivers drops any earlier
		// registration first, so the second call does not double them.
		registerReceivers();

		//Create and start push manager
		PushManager pushManager = PushManager.getInstance( this );

		try
		{
			// A push startup failure is printed and ignored so the activity still comes up.
			// Registration for notifications is attempted either way.
			pushManager.onStartup( this );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		//Register for push!
		pushManager.registerForPushNotifications();

		// Handles a push payload carried by the intent that launched the activity.
		checkMessage( getIntent() );

		// On recreation the fragment manager restores the main fragment itself. Adding it again
		// here would stack a second copy in the container.
		if( savedInstanceState == null )
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			Fragment mainFragment;
			try
			{

				// Package names containing ebooksearch get the second main fragment class. If
				// either class fails to instantiate, the OPDS feed sources fragment is used
				// instead.
				if( getApplicationContext().getPackageName().contains( "ebooksearch" ) )
				{
					mainFragment = ClassConfig.SECOND_MAIN_FRAGMENT_CLASS.newInstance();
				}
				else
				{
					mainFragment = ClassConfig.MAIN_FRAGMENT_CLASS.newInstance();
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
				mainFragment = OPDSFeedSourcesFragment.newInstance();
			}
			transaction.add( R.id.fragmentContainer, mainFragment, "MainFragment" );
			transaction.commit();
		}

		// Seeds the last-known unread count before listening, so onApptentiveMessagesCountChanges
		// prompts only when the count rises above this value.
		apptentiveMessagesCount = Apptentive.getUnreadMessageCount();

		Apptentive.addUnreadMessagesListener( new UnreadMessagesListener()
		{
			@Override
			public void onUnreadMessageCountChanged( int newCount )
			{
				onApptentiveMessagesCountChanges( newCount );
			}
		} );

	}

	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		// The new intent becomes the current one so that resetIntentValues, which works on
		// getIntent(), strips its extras. An empty intent then replaces it, so a later getIntent()
		// does not carry the push again.
		setIntent( intent );
		checkMessage( intent );
		setIntent( new Intent() );
	}

	@Override
	public void onResume()
	{
		super.onResume();
		registerReceivers();

		PushManager.getPushToken( this );
		PushManager.getPushwooshHWID( this );
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

		// Receivers are dropped whenever the activity leaves the foreground, matching the
		// re-registration in onResume.
		Apsalar.unregisterApsalarReceiver();

		unregisterReceivers();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		long totalTimeInApp = GuidedReadingSettings.getTotalTimeInApp( this );
		// Adds this session to the stored total. For example, a stored 600000 ms plus a 120000 ms
		// session stores 720000. showTip compares this total with one minute and three hours.
		GuidedReadingSettings.setTotalTimeInApp( this, totalTimeInApp + ( SystemClock.elapsedRealtime() - launchElapsedTime ) );
	}

	@Override
	protected int getAdViewVerticalGravity()
	{
		return Gravity.BOTTOM;
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
	}
	
	/**
	 * Chooses a startup dialog from stored usage. Under a minute of total use, promoted versions
	 * outside English get a tip and most other flavours get a getting-started message. Past that,
	 * a pending update notice marks the update as shown. After three hours of use, once the
	 * reminder time has passed and outside the lite version, the review prompt appears.
	 */
	private void showTip()
	{
		boolean showReviewApp = false;
		boolean promotedVersion = Config.config.MEGAREADER_VERSION || Config.config.MEGAREADER_FREE_VERSION;
		boolean promotedVersionLite = false;
		// Both products are computed as ints (86,400,000 and 3,600,000), which fit, and then
		// widened to long. Later multiples such as the seven-day reminder are taken on these
		// longs.
		final long MILLISECONDS_IN_ONE_DAY = 1000 * 60 * 60 * 24;
		final long MILLISECONDS_IN_ONE_HOUR = 1000 * 60 * 60;
		String locale = getResources().getConfiguration().locale.getLanguage();

		if( !Config.config.QUICKREADER_LITE_VERSION )
		{
			// An update not yet shown flags the review path and sets the review reminder. An unset
			// reminder (0) or one more than a day away is set to now plus a day; a stored
			// Long.MAX_VALUE from an earlier decline is also pulled back this way. A reminder
			// already due within a day is kept.
			if( !GuidedReadingSettings.getUpdateShown( this ) )
			{
				showReviewApp = true;
				
				if( GuidedReadingSettings.getRemindReviewAfter( this ) == 0 || GuidedReadingSettings.getRemindReviewAfter( this ) > System.currentTimeMillis() + MILLISECONDS_IN_ONE_DAY )
				{
					GuidedReadingSettings.setRemindReviewAfter( this, System.currentTimeMillis() + MILLISECONDS_IN_ONE_DAY );
				}
			}
		}

		if( Config.config.QUICKREADER_LITE_VERSION )
		{
			promotedVersionLite = true;
		}

		// These flavours never get the update notice. The block near the end still marks the
		// update as shown for them.
		if( Config.config.CHINESE_VERSION )
		{
			showReviewApp = false;
		}
		if( Config.config.ENABLE_AUDIOBOOKS )
		{
			showReviewApp = false;
		}
		if( Config.config.ENABLE_CONCERTS )
		{
			showReviewApp = false;
		}
		
		// Under one minute of total use counts as a new user. The total covers only finished
		// sessions, since it is written in onDestroy, so a first launch always lands here.
		if( GuidedReadingSettings.getTotalTimeInApp( this ) < 1000 * 60 )
		{
			if( promotedVersion )
			{
				// Promoted versions show the tip only outside English locales. An English start in
				// these versions gets no dialog in this branch.
				if( !locale.equals( "en" ) )
				{
					// A dialog is rebuilt only when none exists or the previous one is no longer
					// showing, so repeated calls do not stack copies.
					if( tipDialog == null || !tipDialog.isShowing() )
					{
						tipDialog = new AlertDialog.Builder( this ).setTitle( R.string.tip_title ).setMessage( getString( R.string.tip_message, getString( R.string.tip_download_books ) ) ).setNeutralButton( R.string.generic_ok, null )
								.create();
						tipDialog.show();
					}
				}
			}
			else
			{
				// Flavours in this list skip the getting-started message.
				if( !(Config.config.EBOOK_SEARCH_VERSION ||
								Config.config.EBOOK_SEARCH_PRO_VERSION ||
								Config.config.CHINESE_VERSION ||
								Config.config.MEGAAUDIOBOOKS_VERSION ||
								Config.config.AUDIOBIBLES_VERSION ||
								Config.config.INKSTONE_AUDIOBOOKS_PRO_VERSION ||
								Config.config.INKSTONE_AUDIOBOOKS_FREE_VERSION ||
								Config.config.KIDS_AUDIOBOOKS_VERSION ||
								Config.config.AUDIO_POETRY_VERSION ||
								Config.config.LIVRES_AUDIO_VERSION ||
								Config.config.PDF_BOOKS_VERSION ||
								Config.config.FREE_CONCERTS_VERSION ||
								Config.config.GRATEFUL_DEAD_VERSION ) )
				{
					if( gettingStartedDialog == null || !gettingStartedDialog.isShowing() )
					{
						gettingStartedDialog = new AlertDialog.Builder( this ).setTitle( R.string.getting_started_title ).setMessage( R.string.getting_started_message ).setNeutralButton( R.string.generic_ok, null ).create();
						gettingStartedDialog.show();
					}
				}
			}
		}
		else if( showReviewApp )
		{
			// Every flavour marks the update as seen, so a later launch can reach the review prompt.
			if( Config.config.MEGAREADER_VERSION )
			{
				GuidedReadingSettings.setUpdateShown(this, true);
			}
			else if( Config.config.FULL_VERSION || Config.config.GERMAN_VERSION || Config.config.FRENCH_VERSION || Config.config.SPANISH_VERSION || Config.config.YOUNG_READERS_VERSION )
			{
				GuidedReadingSettings.setUpdateShown(this, true);
			}
			else if( Config.config.EBOOK_SEARCH_VERSION )
			{
				GuidedReadingSettings.setUpdateShown(this, true);
			}
			else if( Config.config.EBOOK_SEARCH_PRO_VERSION )
			{
				GuidedReadingSettings.setUpdateShown(this, true);
			}
			else
			{
				GuidedReadingSettings.setUpdateShown(this, true);
			}
			if( newInReleaseDialog == null || !newInReleaseDialog.isShowing() )
			{
				if( !TextUtils.isEmpty( null ) && !TextUtils.isEmpty( null ) )
				{
					newInReleaseDialog = new AlertDialog.Builder( this )
							.setTitle( null )
							.setMessage( null )
							.setNeutralButton( R.string.generic_ok, null ).create();
					newInReleaseDialog.show();
					GuidedReadingSettings.setUpdateShown( this, true );
				}
			}
		}
		else if( GuidedReadingSettings.getTotalTimeInApp( this ) > MILLISECONDS_IN_ONE_HOUR * 3 &&
				 System.currentTimeMillis() > GuidedReadingSettings.getRemindReviewAfter( this ) &&
				 !promotedVersionLite )
		{
			// Reached with over three hours of total use, a reminder time already passed, and not
			// the lite version. The dialog is built once per activity instance, but the display
			// event below is logged on every start that qualifies.
			if( reviewDialog == null )
			{
				final String appTargetedName = getString( R.string.app_name );

				reviewDialog = new AlertDialog.Builder( this )
						.setTitle( R.string.review_title )
						.setMessage( getString( R.string.review_message, appTargetedName ) )
						.setOnCancelListener( new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel( DialogInterface dialog )
							{
								// Cancelling, by back or an outside touch, counts as a decline.
								// Long.MAX_VALUE keeps the reminder beyond any currentTimeMillis
								// until a pending update pulls it back.
								GuidedReadingSettings.setRemindReviewAfter( MainActivity.this, Long.MAX_VALUE );
								EventFirebaseUtils.sendReviewDisplayMessageLog(getApplicationContext(), "Review App DECLINE");
							}
						} )
						.setNegativeButton( R.string.review_remind_in_day, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog, int which )
							{
								// Remind in a day: a tap at time T stores T + 86,400,000, and the
								// prompt returns on the first fresh start after that.
								GuidedReadingSettings.setRemindReviewAfter( MainActivity.this, System.currentTimeMillis() + MILLISECONDS_IN_ONE_DAY );
								EventFirebaseUtils.sendReviewDisplayMessageLog(getApplicationContext(), "Review App in a DAY");
							}
						} )
						.setNeutralButton( R.string.review_remind_in_week, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog, int which )
							{
								GuidedReadingSettings.setRemindReviewAfter( MainActivity.this, System.currentTimeMillis() + MILLISECONDS_IN_ONE_DAY * 7 );
								EventFirebaseUtils.sendReviewDisplayMessageLog( getApplicationContext(), "Review App in a WEEK" );
							}
						} )
						.setPositiveButton( R.string.review_now_button_text, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog, int which )
							{
								// Reviewing also stops future prompts, then opens the store
								// listing for this package.
								GuidedReadingSettings.setRemindReviewAfter( MainActivity.this, Long.MAX_VALUE );

								Utils.goToGooglePlayStore( MainActivity.this, getPackageName() );
								EventFirebaseUtils.sendReviewDisplayMessageLog( getApplicationContext(), "Review App NOW" );
								mFirebaseAnalytics.logEvent("Review App NOW" , null);
							}
						} ).create();
				reviewDialog.show();
			}
			//show review dialog
			EventFirebaseUtils.sendReviewDisplayMessageLog( getApplicationContext(), "Startup Review App Modal" );

		}

		// The lite version and the excluded flavours never flag the notice, so they mark the
		// update as shown here.
		if( !showReviewApp && !GuidedReadingSettings.getUpdateShown( MainActivity.this ) )
		{
			GuidedReadingSettings.setUpdateShown( MainActivity.this, true );
		}

		// The lite version logs a buy-now modal event to both analytics services on every fresh
		// start.
		if( promotedVersionLite )
		{
			Apsalar.event( "Startup Buy Now Modal" );
			EventFirebaseUtils.sendReviewDisplayMessageLog( getApplicationContext(), "Startup Buy Now Modal" );
		}
		
	}

	/**
	 * Each startup dialog is kept in a field so showTip can check whether one is already on screen
	 * before building another.
	 */
	private Dialog reviewDialog;

	private Dialog tipDialog;

	private Dialog gettingStartedDialog;

	private Dialog newInReleaseDialog;

	/**
	 * Wires the Apptentive item's custom action view: tapping its icon opens the message center,
	 * and a badge in the icon's top-right corner shows the unread count. The item is hidden when
	 * the stored Apptentive setting is off, but its badge is still created. Settings is visible
	 * only when a settings fragment class is configured.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.main_activity, menu );

		//For Apptentive menu item:
		MenuItem apptentiveMenuItem = menu.findItem( R.id.action_apptentive );

		if( !GuidedReadingSettings.getApptentiveSetting( this ) )
		{
			apptentiveMenuItem.setVisible( false );
		}

		if( apptentiveMenuItem != null )
		{
			View actionView = MenuItemCompat.getActionView( apptentiveMenuItem );
			View iconView = actionView.findViewById( R.id.iconView );

			iconView.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					onApptentiveButtonClicked();
				}
			} );
			
			// The badge stays null until the menu exists. Count changes before then update only
			// the stored count, because updateApptentiveUnreadMessages checks for null.
			apptentiveBadgeView = new BadgeView( this, iconView );
			// top right corner
			apptentiveBadgeView.setBadgePosition( 2 );
			updateApptentiveUnreadMessages( Apptentive.getUnreadMessageCount() );
		}

		//For Settings menu item:
		menu.findItem( R.id.action_settings ).setVisible( ClassConfig.SETTINGS_FRAGMENT_CLASS != null );

		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{

		// Settings opens its own activity; every other item goes to the base class.
		if( item.getItemId() == R.id.action_settings )
		{
			SettingsActivity.startActivity( this );
			return true;
		}
		return super.onOptionsItemSelected( item );
	}

	private BadgeView apptentiveBadgeView;

	protected void onApptentiveButtonClicked()
	{
		EventFirebaseUtils.sendApptentiveCenterOpened( this );
		Apptentive.showMessageCenter( this );
	}

	private AlertDialog apptentiveMessagesCountChangesDialog;

	private int apptentiveMessagesCount;

	/**
	 * Called by the Apptentive listener with each new unread count. A prompt to open the message
	 * center appears only when the count rises: 2 to 3 prompts, but 3 to 3 or 3 to 0 does not. The
	 * stored count and the badge update either way.
	 */
	final void onApptentiveMessagesCountChanges(int newUnreadMessageCount)
	{
		if (newUnreadMessageCount > apptentiveMessagesCount) {
			// No new prompt is built while an earlier one is still on screen.
			if (apptentiveMessagesCountChangesDialog == null || !apptentiveMessagesCountChangesDialog.isShowing())
			{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( this );
				dialogBuilder.setTitle( R.string.apptentive_new_messages_dialog_title );
				dialogBuilder.setMessage( R.string.apptentive_new_messages_dialog_message );
				dialogBuilder.setNegativeButton( R.string.generic_cancel, null );
				dialogBuilder.setPositiveButton( R.string.generic_view, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						onApptentiveButtonClicked();
					}
				} );
				apptentiveMessagesCountChangesDialog = dialogBuilder.create();
				apptentiveMessagesCountChangesDialog.show();
			}
		}
		apptentiveMessagesCount = newUnreadMessageCount;
		updateApptentiveUnreadMessages( newUnreadMessageCount );
	}

	/**
	 * The badge text is the raw count. It is shown with animation for any positive count and
	 * hidden at zero or below.
	 */
	private void updateApptentiveUnreadMessages( int unreadMessages )
	{
		if (apptentiveBadgeView != null) {
			apptentiveBadgeView.setText( String.valueOf( unreadMessages ) );

			if (unreadMessages > 0) {
				apptentiveBadgeView.show( true );
			} else {
				apptentiveBadgeView.hide( true );
			}
		}
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity and hands
	 * it the intent through onNewIntent instead of creating a new instance. With no MainActivity
	 * in the task, a new one starts.
	 */
	public static void returnToHomeActivity( Context context )
	{
		Intent mainActivityIntent = new Intent( context, MainActivity.class );
			
		mainActivityIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		context.startActivity( mainActivityIntent );
	}
	
	public void registerReceivers()
	{
		// A receiver registered twice gets each broadcast twice, so an earlier registration is
		// dropped first.
		unregisterReceivers();

		// Only senders holding <package>.permission.C2D_MESSAGE can deliver the push and
		// registration broadcasts to these receivers.
		IntentFilter intentFilter = new IntentFilter( getPackageName() + ".action.PUSH_MESSAGE_RECEIVE" );
		registerReceiver( mReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE", null );
		
		registerReceiver( mBroadcastReceiver, new IntentFilter( getPackageName() + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION" ), getPackageName() + ".permission.C2D_MESSAGE", null );
	}
	
	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException. Each call
	 * has its own try, so a failure on one still lets the other be unregistered.
	 */
	public void unregisterReceivers()
	{
		//Unregister receivers on pause
		try
		{
			unregisterReceiver( mReceiver );
		}
		catch( Exception e )
		{
		}

		try
		{
			unregisterReceiver( mBroadcastReceiver );
		}
		catch( Exception e )
		{
		}
	}
	
	/**
	 * Intents relaunched from recent tasks are skipped, so an old push payload is not handled
	 * again. Otherwise a PUSH_RECEIVE_EVENT payload goes to showMessage, and the current intent's
	 * push extras are cleared.
	 */
	final void checkMessage( Intent intent )
	{
		if( intent != null )
		{
			if( ( intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY ) != 0 )
			{
				// ignore
			}
			else
			{
				if( intent.hasExtra( "PUSH_RECEIVE_EVENT" ) )
				{
					showMessage( intent.getExtras().getString( "PUSH_RECEIVE_EVENT" ) );
				}

				resetIntentValues();
			}
		}
	}
	
	/**
	 * Works on getIntent(), not the intent checked by the caller, so the two must be the same, as
	 * onNewIntent arranges. The else-if chain removes at most one extra per call, checking
	 * PUSH_RECEIVE_EVENT first.
	 */
	private void resetIntentValues()
	{
		Intent mainAppIntent = getIntent();

		if( mainAppIntent.hasExtra( "PUSH_RECEIVE_EVENT" ) )
		{
			mainAppIntent.removeExtra( "PUSH_RECEIVE_EVENT" );
		}
		else if( mainAppIntent.hasExtra( "REGISTER_EVENT" ) )
		{
			mainAppIntent.removeExtra( "REGISTER_EVENT" );
		}
		else if( mainAppIntent.hasExtra( "UNREGISTER_EVENT" ) )
		{
			mainAppIntent.removeExtra( "UNREGISTER_EVENT" );
		}
		else if( mainAppIntent.hasExtra( "REGISTER_ERROR_EVENT" ) )
		{
			mainAppIntent.removeExtra( "REGISTER_ERROR_EVENT" );
		}
		else if( mainAppIntent.hasExtra( "UNREGISTER_ERROR_EVENT" ) )
		{
			mainAppIntent.removeExtra( "UNREGISTER_ERROR_EVENT" );
		}

		setIntent( mainAppIntent );
	}
	
	/**
	 * The payload's fhr field holds a nested JSON object encoded as a string. It is parsed and put
	 * back as an object before being passed on. Malformed JSON or a missing fhr key is printed,
	 * and the notification is dropped.
	 */
	final void showMessage( String message )
	{
		try
		{
			JSONObject jsonObj = new JSONObject( message );

			String fhr = jsonObj.getString( "fhr" );
			JSONObject fhrPayload = new JSONObject( fhr );
			jsonObj.put( "fhr", fhrPayload );

			ConfigSettings.handleRemoteNotification( MainActivity.this, jsonObj );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
