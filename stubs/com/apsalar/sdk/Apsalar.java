// Stand-in for the Apsalar SDK: events are only written to the log, nothing is sent.
package com.apsalar.sdk;

import android.util.Log;

public class Apsalar {

    public static void event(String eventName) {
        Log.d("Apsalar", "event " + eventName);
    }

    public static void unregisterApsalarReceiver() {
    }
}
