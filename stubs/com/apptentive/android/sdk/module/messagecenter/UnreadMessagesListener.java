// Stand-in for the Apptentive SDK (UnreadMessagesListener): told when the unread message count of
// the Apptentive stand-in changes.
package com.apptentive.android.sdk.module.messagecenter;

public interface UnreadMessagesListener {

    void onUnreadMessageCountChanged(int unreadMessages);
}
