/*
 * Keeps named one-time flags in a private preferences file: createSentinel commits true under the
 * name, and sentinelExists checks only that the key is present, not its value.
 */
package com.selravex.core.messages;

import android.content.Context;
import android.content.SharedPreferences;

public class Sentinels
{
    private static SharedPreferences getSharedPreferences(Context context)
    {
        return context.getApplicationContext().getSharedPreferences(Sentinels.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static boolean sentinelExists(Context context, String sentinelName)
    {
        return getSharedPreferences(context).contains(sentinelName);
    }

    public static void createSentinel(Context context, String sentinelName)
    {
        getSharedPreferences(context).edit().putBoolean(sentinelName, true).commit();
    }
}
