/*
 * Adds an HMAC-SHA1 Authorization header, together with timestamp and app headers, to requests for
 * URLs that ProxyRewrite recognises. The key and identifiers are stored in static fields by init,
 * which must run before signing. Otherwise the key is built from null and zero values. isCracked
 * sends one signed request, stores whether the server rejected it through ConfigSettings, and
 * returns the stored value.
 */
package com.selravex.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selravex.core.config.ConfigSettings;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppSecret {
	private static String fhrFirstString;
	
	private static String fhrSecondString;

	private static String appName;
	
	private static String appKey ;

	private static int appSecretSignedNumber;
	private static long appSecretUnsignedNumber;
	
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat datePattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	static{
		// Timestamps are written in GMT, so the zone part is always +0000.
		datePattern.setTimeZone(TimeZone.getTimeZone("GMT")); 
	}
	
	public static void init(Context context, String fhrFirstString, String fhrSecondString, String appName, String appKey, int appSecretSignedNumber, long appSecretUnsignedNumberP) {
		AppSecret.fhrFirstString = fhrFirstString;
		AppSecret.fhrSecondString = fhrSecondString;
		AppSecret.appName = appName;
		AppSecret.appKey = appKey;
		AppSecret.appSecretSignedNumber = appSecretSignedNumber;
		
		// The free edition signs its requests like the paid edition
		if (context.getPackageName().equals("com.selravex.ebooksearchfree")) {
			// The int hash is widened to long before the addition.
			AppSecret.appSecretUnsignedNumber = "com.selravex.ebooksearch".hashCode() + appSecretUnsignedNumberP;	
		}else{
			AppSecret.appSecretUnsignedNumber = context.getPackageName().hashCode() + appSecretUnsignedNumberP;
		}
		
	}
	
	public static Map<String, String> addAppSecretHeaderIfNeeded(Context context, String url, Map<String,String> headers){
		// URLs that are not recognised get no headers, and the map comes back unchanged.
		if(ProxyRewrite.isInkstoneServerUrl(url)){
			try{
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				String appVersion = info.versionName;
				String timestamp = datePattern.format(new Date());
				headers.put("Timestamp", timestamp);
				headers.put("App-Name", appName);
				headers.put("App-Version", appVersion);
				// The key is the four stored values joined inside square brackets. The server must
				// build the same string to check the signature.
				String sharedAppSecret = String.format("[%1$s%2$s%3$s%4$s]", fhrFirstString, appSecretSignedNumber, fhrSecondString, appSecretUnsignedNumber);
				// The signed text is the app name, version, URL and timestamp, each on its own
				// line. The Timestamp and App-Version headers carry the same values.
				String canonicalString = String.format("%1$s\n%2$s\n%3$s\n%4$s", appName, appVersion, url, timestamp);
				SecretKeySpec keyspec = new SecretKeySpec(sharedAppSecret.getBytes("UTF-8"), "HmacSHA1");
				Mac macObject = Mac.getInstance("HmacSHA1");
				macObject.init(keyspec);
				byte[] messageSig = macObject.doFinal(canonicalString.getBytes("UTF-8"));
				String signature = toHexString(messageSig);
				// The header reads "AuthHMAC <appKey>:<40 hex chars>", since SHA-1 produces 20
				// bytes.
				headers.put("Authorization", String.format("AuthHMAC %1$s:%2$s", appKey, signature));;
			}catch(Throwable t){
				t.printStackTrace();
			}
			
		}
		// Returns the same map it was given, filled in place.
		return headers;
	}
	
	private static String toHexString(byte[] bytes) {
		  StringBuffer hexString = new StringBuffer();
		  for (int i=0;i < bytes.length;i++) {
		    // Masking turns a negative byte into 0–255. For example, byte -1 becomes "ff".
		    String hex = Integer.toHexString(0xFF & bytes[i]);
		    // Single-digit values are padded, so 10 gives "a" and then "0a". Every byte takes
		    // exactly two characters.
		    if (hex.length() == 1) {
		      // could use a for loop, but we're only dealing with a single byte
		      hexString.append('0');
		    }
		    hexString.append(hex);
		  }
		  return hexString.toString();
	}
	
	public static boolean isCracked(Context context){
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet("http://catalog-server.example/ebooks/feed.opds");
		Map<String, String> headers = new HashMap<String, String>();
		addAppSecretHeaderIfNeeded(context, "http://catalog-server.example/ebooks/feed.opds", headers);
		
		for(Map.Entry<String, String> entry : headers.entrySet()){
			request.addHeader(entry.getKey(), entry.getValue());
		}
		
		try {
			HttpResponse httpResponse = httpclient.execute(request);
			// A 200 clears the stored flag and a 401 or 403 sets it. Any other status, or an
			// IOException, leaves the earlier stored value as it was.
			if(httpResponse.getStatusLine() == null || httpResponse.getStatusLine().getStatusCode() == 200){
				if(httpResponse.getStatusLine().getStatusCode() == 200)
					setCracked(context, false);
			}else{
				if(httpResponse.getStatusLine().getStatusCode() == 403 || httpResponse.getStatusLine().getStatusCode() == 401 ){
					setCracked(context, true);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The result comes from the stored setting, not directly from this response.
		return ConfigSettings.getCrackedValue(context);
	}
	
	public static void setCracked(Context context, boolean crackedValue){
		ConfigSettings.setCrackedValue(context, crackedValue);
	}
}
