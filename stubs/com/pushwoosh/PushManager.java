// Stand-in for the Pushwoosh SDK (PushManager): registration makes a token on this device, no server
// is asked; pushes reach the app as broadcasts sent by the host.
package com.pushwoosh;

import android.content.Context;

import java.util.UUID;

public class PushManager {

    private static PushManager instance;
    private static String pushToken;
    private static final String hwid = UUID.randomUUID().toString();

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void onStartup(Context context) throws Exception {
    }

    public void registerForPushNotifications() {
        if (pushToken == null) {
            pushToken = UUID.randomUUID().toString();
        }
    }

    public static String getPushToken(Context context) {
        return pushToken;
    }

    public static String getPushwooshHWID(Context context) {
        return hwid;
    }
}
