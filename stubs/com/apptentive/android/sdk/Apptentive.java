// Stand-in for the Apptentive SDK: no server. Each push handed over with setPendingPushNotification
// counts as one new unread message; opening the message centre (which shows nothing real) reads them.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;

import java.util.ArrayList;
import java.util.List;

public class Apptentive {

    private static final String TAG = "Apptentive";

    public static final int PUSH_PROVIDER_APPTENTIVE = 0;

    private static final List<UnreadMessagesListener> unreadMessagesListeners = new ArrayList<UnreadMessagesListener>();
    private static int unreadMessageCount;
    private static Intent pendingPushNotification;

    /**
     * The application and key are ignored here; the real SDK starts its session with them.
     */
    public static void register(Application application, String apptentiveKey) {
    }

    public static void setPushNotificationIntegration(int pushProvider, String token) {
        Log.d(TAG, "push token set for provider " + pushProvider);
    }

    public static void setPendingPushNotification(Intent intent) {
        pendingPushNotification = intent;
        setUnreadMessageCount(unreadMessageCount + 1);
    }

    /**
     * Opens the message centre when a push is pending, and then forgets it.
     */
    public static boolean handleOpenedPushNotification(Activity activity) {
        if (pendingPushNotification == null) {
            return false;
        }
        pendingPushNotification = null;
        return showMessageCenter(activity);
    }

    public static boolean showMessageCenter(Context context) {
        Log.d(TAG, "message center shown");
        setUnreadMessageCount(0);
        return true;
    }

    public static int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public static void addUnreadMessagesListener(UnreadMessagesListener listener) {
        unreadMessagesListeners.add(listener);
    }

    /**
     * Always returns false here; the real SDK returns true when an interaction is shown for the
     * event.
     */
    public static boolean engage(Context context, String event) {
        Log.d(TAG, "engage " + event);
        return false;
    }

    private static void setUnreadMessageCount(int count) {
        if (count != unreadMessageCount) {
            unreadMessageCount = count;
            for (UnreadMessagesListener listener : new ArrayList<UnreadMessagesListener>(unreadMessagesListeners)) {
                listener.onUnreadMessageCountChanged(count);
            }
        }
    }
}
