/*
 * Optionally routes appspot.com URLs through a proxy host for testing. rewriteUrlString switches
 * the proxy on when the stored setting or the Config flag asks for it, and reads the host from the
 * appspot-proxy-server setting. If that host is not empty, rewriteAppspotUrlString moves the
 * subdomain into the path; otherwise the URL comes back unchanged. getUserCountry reads a country
 * code from telephony.
 */
package com.selravex.core.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.selravex.core.config.Config;
import com.selravex.core.config.ConfigSettings;

import java.util.Locale;

public class ProxyRewrite
{

    public static String rewriteUrlString(Context context, String urlString)
    {
        boolean shouldTestWithProxyServer = ConfigSettings.getUseProxyServer(context);
        Log.d("ProxyRewrite", "************************ WARNING: TESTING WITH PROXY SERVER ************************");
        Log.d("ProxyRewrite", "************************ IS TRUE: " + shouldTestWithProxyServer + " ************************");

        // The Config flag can only force the proxy on; it never turns the stored setting off.
        if (Config.config.TEST_WITH_PROXY_SERVER)
        {
            shouldTestWithProxyServer = true;
            Log.d("ProxyRewrite", "************************ WARNING: TESTING WITH PROXY SERVER ************************");
        }

        String original = urlString;
        if (shouldTestWithProxyServer)
        {
            Log.d("ProxyRewrite", "************************ WARNING: TESTING WITH PROXY SERVER ************************");
            String server = ConfigSettings.getStringForKey(context, "appspot-proxy-server");
            Log.d("ProxyRewrite", "************************ server: " + server + " ************************");
            if (!TextUtils.isEmpty(server))
            {
                urlString = rewriteAppspotUrlString(original, server);
            }
        }

        Log.d("ProxyRewrite", "rewriteUrlString: " + original + ", to " + urlString);
        return urlString;
    }

    private static String rewriteAppspotUrlString(String urlString, String server)
    {
        String finalUrl = urlString;
        // Only appspot.com URLs with an http or https scheme are rewritten. Anything else, and a
        // null argument, comes back as given.
        if (urlString != null && server != null && isInkstoneServerUrl(urlString) &&
                (urlString.startsWith("http://") || urlString.startsWith("https://")))
        {
            String protocol = "";
            String stringToSplit = urlString;
            if (urlString.startsWith("http://"))
            {
                protocol = "http://";
                stringToSplit = urlString.substring(7, urlString.length());
            }
            if (stringToSplit.startsWith("https://"))
            {
                protocol = "https://";
                stringToSplit = stringToSplit.substring(8, stringToSplit.length());
            }

            String[] splitted = stringToSplit.split("\\.", 2);
            if (splitted != null && splitted.length >= 2)
            {
                String entity = splitted[0];
    
                String path = "";
                if (splitted[1].length() > 1)
                {
                    int pathIndex = splitted[1].indexOf("/");
                    if (pathIndex >= 0)
                    {
                        path = splitted[1].substring(pathIndex, splitted[1].length());
                    }
                }

                if (entity.length() > 0)
                {
                    finalUrl = protocol + server + "/" + entity + path;
                }
            }
        }
        return finalUrl;
    }

    private static String getUserCountry(Context context)
    {
        String country = null;
        try
        {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM's two-letter code comes first. The network code is used only when the SIM
            // has none and the phone is not CDMA. Codes are uppercased, and any exception, such as
            // one from a missing telephony service, gives null.
            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2)
            {
                country = simCountry.toUpperCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
            {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2)
                { // network country
                    country = networkCountry.toUpperCase(Locale.US);
                }
            }
        }
        catch (Exception e)
        {
        }

        return country;
    }

    public static boolean isInkstoneServerUrl(String url)
    {
        // Plain substring test, so appspot.com anywhere in the lowercased URL matches, not only in
        // the host. A null URL throws.
        return url.toLowerCase(Locale.getDefault()).contains(".appspot.com");
    }
}
