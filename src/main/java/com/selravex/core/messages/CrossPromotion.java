/*
 * Keeps a JSON array of cross-promotion entries in a private preferences file, leaving out entries
 * whose app is already installed. Saving filters the array, commits it as text under one key and
 * then sends a local broadcast so listeners can reload it through getCrossPromotionArray.
 */
package com.selravex.core.messages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.selravex.core.util.JsonUtils;
import com.selravex.core.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrossPromotion
{
    private static final String CROSS_PROMOTION_ARRAY_KEY = "crossPromotionArray";
    /**
     * Receivers of the local broadcast register for this exact action string.
     */
    public static final String ACTION_CROSS_PROMOTIONS_UPDATED = "Cross Promotions Updated Notification";

    private static SharedPreferences getSharedPreferences(Context context)
    {
        return context.getApplicationContext().getSharedPreferences(CrossPromotion.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static void crossPromotionsUpdated(Context context)
    {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CROSS_PROMOTIONS_UPDATED));
    }

    /**
     * Builds a new array of the kept entries, and a null or empty input comes back as is. An entry
     * whose urlscheme names an installed package is dropped and one without a urlscheme is kept,
     * so [{urlscheme:a}, {}] with a installed gives [{}].
     */
    public static JSONArray removeInstalledAppsFromCrossPromotionArray(Context context, JSONArray crossPromotionJSONArray)
    {
        if (crossPromotionJSONArray != null && crossPromotionJSONArray.length() != 0)
        {
            JSONArray cleanedArray = new JSONArray();

            for (int entryIndex = 0; entryIndex < crossPromotionJSONArray.length(); entryIndex++)
            {
                try
                {
                    JSONObject promotionJSON = crossPromotionJSONArray.getJSONObject(entryIndex);
                    String packageName = JsonUtils.optString(promotionJSON, "urlscheme");
                    boolean includeApp = true;
                    if (!TextUtils.isEmpty(packageName))
                    {
                        includeApp = !Utils.isAppInstalled(context, packageName);
                    }

                    if (includeApp) {
                        cleanedArray.put(promotionJSON);
                    }
                }
                catch(Exception e)
                {
                    // An element that is not an object is logged and left out, and the loop goes
                    // on.
                    e.printStackTrace();
                }
            }
            crossPromotionJSONArray = cleanedArray;
        }

        return crossPromotionJSONArray;
    }

    public static void saveCrossPromotionArray(Context context, JSONArray crossPromotionJSONArray)
    {
        if (crossPromotionJSONArray != null) {
            crossPromotionJSONArray = removeInstalledAppsFromCrossPromotionArray(context, crossPromotionJSONArray);

            // commit writes synchronously, so the broadcast is sent only after the new text is
            // stored.
            getSharedPreferences(context).edit().putString(CROSS_PROMOTION_ARRAY_KEY, crossPromotionJSONArray.toString()).commit();

            crossPromotionsUpdated(context);
        }
    }

    public static JSONArray getCrossPromotionArray(Context context)
    {
        JSONArray result = null;
        try {
            // With nothing saved, the empty default does not parse as an array, so the catch
            // leaves the result null.
            result = new JSONArray(getSharedPreferences(context).getString(CROSS_PROMOTION_ARRAY_KEY, ""));
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
