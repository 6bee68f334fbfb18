/*
 * Stores a JSON array of startup message blocks, plus the index of the last one shown, in a
 * private preferences file, and hands the messages out round-robin. The list-only save drops
 * blocks whose fhr urlscheme app is installed or whose fhr sentinel already exists, then resets
 * the index to -1 so the next pick is slot 0. getNextStartupMessageWithFilter starts at the slot
 * after the stored index and wraps around with modulo. It writes the array and index back when the
 * chosen block has an fhr object, emptying single-use slots as it goes.
 */
package com.selravex.core.messages;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.selravex.core.util.JsonUtils;
import com.selravex.core.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartupMessages
{
    public static final String STARTUP_MESSAGES_ARRAY_KEY = "startupMessagesArray";
    /**
     * A stored value of -1, which is also the read default, means nothing has been shown yet.
     */
    public static final String LAST_MESSAGE_INDEX_KEY = "lastMessageIndex";

    private static SharedPreferences getSharedPreferences(Context context)
    {
        return context.getApplicationContext().getSharedPreferences(StartupMessages.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Writes the array text and the index in one commit; a null array is stored as [] with index
     * -1.
     */
    public static void saveStartupMessagesArray(final Context context, JSONArray startupMessagesJSONArray, int lastMessageIndex) {
        if (startupMessagesJSONArray == null) {
            startupMessagesJSONArray = new JSONArray();
            lastMessageIndex = -1;
        }

        getSharedPreferences(context).edit().putString(STARTUP_MESSAGES_ARRAY_KEY, startupMessagesJSONArray.toString()).putInt(LAST_MESSAGE_INDEX_KEY, lastMessageIndex).commit();
        Log.v("MESSAGE_STARTUP", "lastMessageIndex SHOWN: " + lastMessageIndex);
    }

    public static int getLastMessageIndex(final Context context) {
        return getSharedPreferences(context).getInt(LAST_MESSAGE_INDEX_KEY, -1);
    }

    /**
     * Adds one to the stored index without wrapping; getNextStartupMessageWithFilter wraps it with
     * modulo, so -1 becomes 0 and 4 becomes 5.
     */
    public static void incrementLastMessageIndex(final Context context) {
        int index = getLastMessageIndex(context) + 1;
        Log.v("MESSAGE_STARTUP", "incrementing: " + index);
        Log.v("MESSAGE_STARTUP", "array of messages: " + getSharedPreferences(context).getString(STARTUP_MESSAGES_ARRAY_KEY, "err"));
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(LAST_MESSAGE_INDEX_KEY, index);
        editor.commit();
        Log.v("MESSAGE_STARTUP", "MAP: " + getSharedPreferences(context).getAll());
    }

    public static void saveStartupMessagesArray(Context context, JSONArray startupMessagesJSONArray) throws JSONException
    {
        if (startupMessagesJSONArray != null) {
            final int arrayLength = startupMessagesJSONArray.length();
            // The filtered list starts again from the first message.
            final int lastMessageIndex = -1;

            JSONArray newStartupMessagesArray = new JSONArray();
            for (int messageIndex = 0; messageIndex < arrayLength; messageIndex++) {
                JSONObject messageBlock = startupMessagesJSONArray.getJSONObject(messageIndex);
                // getJSONObject throws when a block has no fhr object, so every incoming block
                // needs one or the whole save fails with a JSONException.
                JSONObject fhrBlock = messageBlock.getJSONObject("fhr");
                String fhrUrlScheme = JsonUtils.optString(fhrBlock, "urlscheme");
                boolean doesAppWithFHRUrlSchemeExist = false;
                if (!TextUtils.isEmpty(fhrUrlScheme)) {
                    doesAppWithFHRUrlSchemeExist = Utils.isAppInstalled(context, fhrUrlScheme);
                }
                boolean isBlockSentinelCreated = false;
                String fhrSentinelName = JsonUtils.optString(fhrBlock, "sent");
                if (!TextUtils.isEmpty(fhrSentinelName)) {
                    isBlockSentinelCreated = Sentinels.sentinelExists(context, fhrSentinelName);
                }
                // A block is kept only if neither exclusion applies; a blank urlscheme or sent
                // value excludes nothing.
                if (isBlockSentinelCreated == false && doesAppWithFHRUrlSchemeExist == false) {
                    newStartupMessagesArray.put(messageBlock);
                }
            }
            
            Log.v("MESSAGE_STARTUP", "Reset to -1");
            saveStartupMessagesArray(context, newStartupMessagesArray, lastMessageIndex);
        }
    }

    /**
     * Gives an empty array when nothing has been saved yet.
     */
    private static JSONArray getStartupMessagesArray(Context context) throws JSONException
    {
        return new JSONArray(getSharedPreferences(context).getString(STARTUP_MESSAGES_ARRAY_KEY, "[]"));
    }

    public static JSONObject getNextStartupMessage(Context context) throws JSONException
    {
        return getNextStartupMessageWithFilter(context, null);
    }
    /**
     * Returns the next stored startup message accepted by the filter, or null if there is none.
     *
     * @param context context used to read and store the messages
     * @param messageFilter optional filter, may be null
     * @return the message to show, or null
     * @throws JSONException if the stored messages cannot be read
     */
    public static JSONObject getNextStartupMessageWithFilter(Context context, MessageFilter messageFilter) throws JSONException
    {
        JSONObject startupMessage = null;
        JSONArray startupMessageJSONArray = getStartupMessagesArray(context);
        if (startupMessageJSONArray != null && startupMessageJSONArray.length() > 0) {
            int messageCount = startupMessageJSONArray.length();
            int lastMessageIndex = getSharedPreferences(context).getInt(LAST_MESSAGE_INDEX_KEY, -1);
            int indexToStart = lastMessageIndex + 1;
            // Example: 3 stored messages and a last index of 2 give (2 + 1) % 3 = 0, which wraps
            // back to the first slot.
            int nextMessageIndex = indexToStart % messageCount;
            Log.d("MESSAGE_STARTUP", "messageCount: " + messageCount);
            Log.d("MESSAGE_STARTUP", "nextMessageIndex: " + nextMessageIndex);

            //check if from url scheme
            startupMessage = startupMessageJSONArray.optJSONObject(nextMessageIndex);
            int startupMessageIndex = nextMessageIndex;
            // If the app named by this block's fhr redirurl is installed, the block is passed over
            // once in favour of the following slot, and that slot is not checked for an installed
            // app.
            if (isAppInstalled(context, startupMessage) == true) {
                startupMessageIndex = (nextMessageIndex + 1) % messageCount;
                startupMessage = startupMessageJSONArray.optJSONObject(startupMessageIndex);
            }

            // A slot emptied by an earlier single-use message reads as null here and falls through
            // to the search.
            if (startupMessage != null && (messageFilter == null || messageFilter.doIncludeMessageBlock(startupMessage))) {
                Log.d("MESSAGE_STARTUP", "startupMessage: " + startupMessage);
                Log.d("MESSAGE_STARTUP", "lastMessageIndex: " + startupMessageIndex);
                lastMessageIndex = startupMessageIndex;
            } else {
                // search the following slots, giving up once we are back at the first index
                startupMessageIndex = (startupMessageIndex + 1) % messageCount;
                startupMessage = null;
                // Example: with 4 messages, nextMessageIndex 1 and the candidate at 2 rejected,
                // slots 3 and 0 are tried and the loop stops at 1 without retrying it. When
                // nothing matches, the result stays null and nothing is saved.
                while (startupMessageIndex != nextMessageIndex) {
                    JSONObject candidateMessage = startupMessageJSONArray.optJSONObject(startupMessageIndex);
                    if (candidateMessage != null && (messageFilter == null || messageFilter.doIncludeMessageBlock(candidateMessage))) {
                        startupMessage = candidateMessage;
                        lastMessageIndex = startupMessageIndex;
                        break;
                    }
                    startupMessageIndex = ++startupMessageIndex % messageCount;
                }
            }

            // Only a chosen block with an fhr object causes the array and index to be written
            // back.
            if (startupMessage != null) {
                JSONObject fhrBlock = startupMessage.optJSONObject("fhr");
                if (fhrBlock != null) {
                    // nil out the single use messages
                    String fhrSentinel = JsonUtils.optString(fhrBlock, "sent");
                    if (!TextUtils.isEmpty(fhrSentinel)) {
                        // this will be stored since we store our array each time
                        startupMessageJSONArray.put(startupMessageIndex, null);
                        // Stepping the index back one makes the next call start at the emptied
                        // slot, which then reads as null and is searched past.
                        lastMessageIndex--;
                    }
                    Log.v("MESSAGE_STARTUP", "Set to: " + lastMessageIndex);
                    saveStartupMessagesArray(context, startupMessageJSONArray, lastMessageIndex);
                }
            }
        }

        return startupMessage;
    }

    /**
     * Reads the package name from fhr redirurl and reports the app installed only if the package
     * manager lookup succeeds; a missing field or any lookup exception yields false.
     */
    private static Boolean isAppInstalled(Context context, JSONObject startupMessage) {
        if (startupMessage == null) {
            return false;
        }
        String packageName = null;
        try {
            packageName = startupMessage.getJSONObject("fhr").getString("redirurl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (Exception e) {
            app_installed = false;
        }
        return app_installed;
    }
}
