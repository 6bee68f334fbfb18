/*
 * Base GET request that fills its headers from config, stored credentials and cookies, and turns
 * the response body into text for a subclass to parse. The constructor builds the header map;
 * parseNetworkResponse, running on a Volley worker thread, stores Set-Cookie values, unzips or
 * decodes the body, strips a byte order mark and calls doInBackground, then attaches a cache
 * entry. On an AuthFailureError, deliverError opens a credentials dialog; entered credentials are
 * saved per catalog URL and written into the header map, and the same request is added again to
 * the queue kept by setRequestQueue.
 */
package com.selravex.core.volley;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selravex.core.config.Config;
import com.selravex.core.util.AppSecret;
import com.selravex.core.util.ProxyRewrite;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public abstract class MyVolleyRequest<T> extends Request<T> {
	/** Default amount of time for a cache entry to live. **/
	protected static final int DEFAULT_CLIENT_CACHE_EXPIRY = 60 * 60 * 1000; // 1 hour
	
	/**
	 * Receives the parsed result from deliverResponse.
	 */
	private final Response.Listener<T> listener;
	
	/**
	 * Kept so that the request can add itself again after credentials are entered.
	 */
	RequestQueue mRequestQueue;
    
	/**
	 * Key for stored credentials and cookies, separate from the request url.
	 */
	final String catalogUrl;
	/**
	 * deliverError writes Authorization into this map before the request is queued again.
	 */
	final Map<String, String> headers;
	private final Context appContext;
	private final String title;
    
	public MyVolleyRequest(Context context, String title, String catalogUrl, String url, Map<String, String> headers, Response.Listener<T> listener, final Response.ErrorListener errorListener) {
		// Volley gets the URL rewritten by ProxyRewrite, while the unrewritten url is still used
		// below for logging, header checks and AppSecret.
		super(Method.GET, ProxyRewrite.rewriteUrlString(context, url), errorListener);
		// 5000 ms initial timeout and up to 3 retries; Volley adds 1.5 times the current timeout
		// on each retry, so 5000 ms becomes 12500 ms.
		setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.5f));
		Log.d("REQUEST", url);
		this.appContext = context.getApplicationContext();
        this.title = title;
        this.catalogUrl = catalogUrl;
		this.headers = new HashMap<String, String>();
        this.listener = listener;
        
        // Caller headers go in first, so later puts replace same-named values; a caller User-Agent
        // is still kept when none of the branches below overwrite it.
        if (headers != null) {
			this.headers.putAll(headers);
		}
        
        // Several branches can set User-Agent, and the last one that runs wins; the default agent
        // is only used when none of them set one.
        if (Config.config.ENABLE_AUDIOBOOKS || Config.config.ENABLE_CONCERTS) {
        	this.headers.put("User-Agent", "gzip");
        }
        
        this.headers.put("Accept-Encoding", "gzip");
        this.headers.put("Accept-Language", Config.config.PREFERRED_LANGUAGE + ",en");
        
        if (url.contains("shucang")) {
        	this.headers.put("User-Agent", "eBook Search (Inkstone)");
        }
        if (Config.config.CHINESE_VERSION) {
        	this.headers.put("User-Agent", "QuickReader");
        	if (!Config.config.EBOOK_SEARCH_VERSION && Config.config.EBOOK_SEARCH_PRO_VERSION) {
        	}
        }
        
        // One specific catalog URL is excluded from the default agent; the default string is built
        // once and cached in a static field.
        if (!this.headers.containsKey("User-Agent") && !"http://www.feedbooks.com/catalog.atom".equals(catalogUrl)) {
        	if (defaultUserAgent == null) {
            	refreshDefaultUserAgent(context);
            }
	    	this.headers.put("User-Agent", defaultUserAgent);
        }
        
        // Credentials are looked up by catalogUrl, so all requests under one catalog share them.
        String credentials=CredentialsStore.getCredentials(context, catalogUrl);

		if (credentials != null) {
			this.headers.put("Authorization", credentials);
		}
		
		CookieManager cookieManager = CookieManager.getInstance();

		// Read by catalogUrl, the same key parseNetworkResponse uses to store Set-Cookie values.
		String cookie = cookieManager.getCookie(catalogUrl);
		this.headers.put("Cookie", cookie);
		
		this.headers.put("Accept", "*/*");
		// Runs after every other header is in the map and receives the unrewritten url.
		AppSecret.addAppSecretHeaderIfNeeded(context, url, this.headers);
    }
	
	public Request<?> setRequestQueue(RequestQueue requestQueue) {
		this.mRequestQueue = requestQueue;
		// The queue is stored before delegating, so deliverError can queue this request again.
		return super.setRequestQueue(requestQueue);
	}
    
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	// The constructor assigns headers a new map, so this map is what Volley sends.
    	return headers != null ? headers : super.getHeaders();
    }
	
	/**
	 * Subclasses return a context that can host a dialog, or null so the error is delivered
	 * without a prompt.
	 */
	abstract protected Context getContextForDialog();
	
	/**
	 * At most one prompt per request: a dialog still showing is dismissed before a new one is
	 * built.
	 */
	VolleyCredentialsDialog volleyCredentialsDialog;
	
	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
	
	@Override
	public void deliverError(final VolleyError e) {
		// Only auth failures get a prompt; other errors, and any exception while building the
		// dialog, go to the normal delivery at the end.
		if (e instanceof AuthFailureError) {
			try {
				if (volleyCredentialsDialog != null && volleyCredentialsDialog.isShowing()) {
					volleyCredentialsDialog.dismiss();
				}
				if (getContextForDialog() != null) {
					volleyCredentialsDialog = new VolleyCredentialsDialog(getContextForDialog(), title, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Canceling passes the original error to Volley's standard delivery,
							// skipping this override's prompt.
							MyVolleyRequest.super.deliverError(e);
						}
					}, new VolleyCredentialsDialog.OnCredentialsProvidedListener() {
						@Override
						public void onCredentialsProvided(String authorization) {
							CredentialsStore.saveCredentials(volleyCredentialsDialog.getContext(), catalogUrl, authorization);
							// The map entry makes the re-queued request send the new
							// Authorization, and the stored copy serves later requests to the same
							// catalog.
							headers.put("Authorization", authorization);
							mRequestQueue.add(MyVolleyRequest.this);
						}
					});
					volleyCredentialsDialog.show();
					// Returning here holds back the error while the user answers the dialog.
					return;
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		
		super.deliverError(e);
	}
	
	@Override
	protected Response<T> parseNetworkResponse(final NetworkResponse response) {
		Response<T> parsedNetworkResponse;
		try {
			if (response.headers.containsKey("Set-Cookie")) {
				// Stored under catalogUrl so that later requests to the same catalog send the
				// cookie from their constructor.
				CookieManager.getInstance().setCookie(catalogUrl, response.headers.get("Set-Cookie"));
				CookieSyncManager.getInstance().sync();
			}
			
			// Gzip bodies go through decodeGZip; other bodies are decoded with the charset from
			// parseCharset.
			String body = "gzip".equals(response.headers.get("Content-Encoding")) ?
					decodeGZip(response.data) : new String(response.data, parseCharset(response.headers));
			String result = MyVolleyRequest.removeUTF8BOM(body);
		Log.d("RESULT", result);
		    // doInBackground runs here on the worker thread, and any exception it throws is
		    // returned as a ParseError instead of a result.
		    parsedNetworkResponse = Response.success(doInBackground(result), enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		    parsedNetworkResponse = Response.error(new ParseError(e));
		} catch (Exception e) {
			e.printStackTrace();
		    parsedNetworkResponse = Response.error(new ParseError(e));

		}
		return parsedNetworkResponse;
	}

	/**
	 * Subclasses turn the decoded text into the result type off the main thread.
	 */
	abstract protected T doInBackground(String result) throws IOException, ParserConfigurationException, JSONException, SAXException;

	/**
	 * Extracts the charset from an HTTP response. XML application content types
	 * are read as UTF-8.
	 *
	 * @param headers Response headers
	 * @return An HTTP charset for the hearder response's <code>Content-Type</code>
	 */
	public static String parseCharset(Map<String, String> headers) {
	    String contentType = headers.get("Content-Type");
	    if (contentType != null) {
	    	// Only the media type before the first semicolon is checked, so "application/atom+xml;
	    	// charset=ISO-8859-1" still gives UTF-8, while "text/xml" falls through to Volley.
	    	String[] params = contentType.split(";");
	    	if (params != null && params.length > 0) {
	    		String type = params[0];
	    		if (type != null && type.startsWith("application/") && type.contains("xml")) {
	    			return "UTF-8";
	    		}
	    	}
	        
	    }

	    // Volley reads the charset parameter and falls back to ISO-8859-1 when there is none.
	    return HttpHeaderParser.parseCharset(headers);
	}
	
	private String decodeGZip(byte[] input) throws IOException{
	    GZIPInputStream gis = null;
	    InputStreamReader isr = null;
	    BufferedReader bf = null;
	    ByteArrayInputStream bais = null;
	    String outStr = "";
	    try {
	        
	        String line = "";
	        bais = new ByteArrayInputStream(input);
	        gis = new GZIPInputStream(bais);
	        // No charset is given, so the platform default decodes the unzipped bytes.
	        isr = new InputStreamReader(gis);
	        bf = new BufferedReader(isr);
	        while ((line = bf.readLine()) != null) {
	            // readLine strips line endings and each line gets "\n", so "a\r\nb" becomes
	            // "a\nb\n"; empty content gives "".
	            outStr += line + "\n";
	        }
	    } finally {
	    	try {
		        if (bais != null) {
		        	bais.close();
		        }
		         
		        if (gis != null) {
		        	gis.close();
		        }
		         
		        if (isr != null) {
		        	isr.close();
		        }
		        if (bf != null) {
		        	bf.close();
		        }
	    	} catch(Exception e) {
	    		
	    	}
	    }
	    
	    return outStr;
	}
	
	
	/**
	 * The byte order mark as decoded into a Java string.
	 */
	public static final String UTF8_BOM = "\uFEFF";

	private static String removeUTF8BOM(String s) {
		// Only a single leading mark is removed.
		return s.startsWith(UTF8_BOM) ? s.substring(1) : s;
	}
	
	/**
	 * Shared by all requests; set on first need or by refreshDefaultUserAgent.
	 */
	private static String defaultUserAgent = null;

	public static void refreshDefaultUserAgent(Context context) {
		defaultUserAgent = createDefaultUserAgentString(context);
	}
    
	private static String createDefaultUserAgentString(Context context) {
		try {
			final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			
			String name = pInfo.applicationInfo.name;
			if (name == null) {
				// applicationInfo.name holds a custom Application class name if one is set;
				// otherwise the app label resource is used.
				name = context.getString(pInfo.applicationInfo.labelRes);
			}
			
			// With label "Reader", version "2.1", code 15, device "generic", release "5.0" and
			// locale en_US, this gives "Reader 2.1, rv:15 (generic; Android 5.0; en_US)".
			return String.format("%1$s %2$s, rv:%3$s (%4$s; %5$s %6$s; %7$s)",
					name,
					pInfo.versionName,
					pInfo.versionCode,
					Build.DEVICE,
					"Android",
					Build.VERSION.RELEASE,
					context.getResources().getConfiguration().locale.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Any failure above leaves the result null.
		return null;
	}
	
	
	/**
	 * Change the Volley Cache Entry to enforce client caching for a default expiration time.
	 * @param entry The Cache entry produced by the Android Volley library, or null.
	 * @param response The {@link NetworkResponse} of the HTTP query.
	 * @return The Cache entry modified to contain the header that are used by the Android Volley library to implement client caching.
	 */
	protected Cache.Entry enforceClientCaching(Cache.Entry entry, NetworkResponse response) {
	    long now = System.currentTimeMillis();

	    // When Volley found no usable cache headers, a new entry is built from the raw response.
	    if (entry == null) { // Create header
	        entry = new Cache.Entry();
	        entry.data = response.data;
	        entry.etag = response.headers.get("ETag");
	        // softTtl is set one hour ahead and ttl to now; at now=1,000,000 ms, softTtl is
	        // 4,600,000 and ttl is 1,000,000.
	        entry.softTtl = now + DEFAULT_CLIENT_CACHE_EXPIRY;
	        entry.ttl = now;
	        entry.serverDate = now;
	        entry.responseHeaders = response.headers;
	    } else { // Update header
	    	// An existing entry is changed only when it has already expired, and then gets the
	    	// same softTtl and ttl values.
	    	if (entry.isExpired()) {
	    		entry.softTtl = now + DEFAULT_CLIENT_CACHE_EXPIRY;
	    		entry.ttl = now;
	    	}
	    }

	    return entry;
	}
}
