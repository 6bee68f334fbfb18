/*
 * Downloads a URL into dirPath/filename while holding a partial wake lock. Hosts matching
 * "manybooks" or "appspot.com" go through Apache HttpClient, and appspot requests carry the
 * AppSecret signed headers. All other URLs go through OkHttp with a cookie jar that accepts all
 * cookies. Subclasses supply isCancelled and may override onPublishProgress. downloadFile returns
 * null on success and an error text otherwise. The default onCancelled throws
 * DownloadCancelledException out of it.
 */
package com.selravex.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.JavaNetCookieJar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class DownloadFileHelper {
	private final String url;
	private final String dirPath;
	private final String filename;
	
	
	public DownloadFileHelper(String url, String dirPath, String filename) {
		this.url = url;
		this.dirPath = dirPath;
		this.filename = filename;
	}

	public String getFilePath(){
		return dirPath + "/" + filename;
	}
	
	public abstract boolean isCancelled();
	
	@SneakyThrows
	protected void onCancelled() {
			// @SneakyThrows lets this throw the checked exception without declaring it.
			// downloadFile passes it on to its caller.
			throw new DownloadCancelledException();
	}
	
	protected void onPublishProgress(int percentProgress) {
	}

	@SuppressLint("Wakelock")
	@SneakyThrows
	public String downloadFile(Context context) throws DownloadCancelledException {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running during the transfer. It is released in the
		// finally block on every exit path.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, 
			getClass().getName());
		wl.acquire();
		InputStream is = null;;
		OutputStream os = null;
		try {
			long total = 0;
			
			// The client is chosen by plain substring matching on the whole URL, not by parsing
			// the host.
			if(url.contains("manybooks") || url.contains("appspot.com")){
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				if(url.contains("appspot.com")){
					Map<String, String> headers = new HashMap<String, String>();
					AppSecret.addAppSecretHeaderIfNeeded(context, url, headers);
					
					for(Map.Entry<String,String> entry : headers.entrySet()){
						request.addHeader(entry.getKey(), entry.getValue());
					}
				}
				HttpResponse httpResponse = httpclient.execute(request);
				if(httpResponse.getStatusLine() == null || httpResponse.getStatusLine().getStatusCode() == 200){
					HttpEntity entity = httpResponse.getEntity();
					total = entity.getContentLength();
					is = entity.getContent();
				}else{
					// A 403 from these hosts records the cracked flag. Other failures only produce
					// the message returned below.
					if(httpResponse.getStatusLine().getStatusCode() == 403 ){
						AppSecret.setCracked(context, true);
					}
					return "Server returned HTTP " + httpResponse.getStatusLine().getStatusCode()
							+ ": " + httpResponse.getStatusLine().getReasonPhrase();
				}
			}else{
				OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
				CookieManager cookieManager = new CookieManager();
				cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
				builder.cookieJar(new JavaNetCookieJar(cookieManager));
				// 99999 ms gives roughly a 100-second connect timeout.
				builder.connectTimeout(99999, TimeUnit.MILLISECONDS);
				builder.followRedirects(true);

				Request request = null;
				if(url.contains("shucang")){
					request = new Request.Builder().url(url).addHeader("User-Agent", "eBook Search (Example)").build();
				}else
					request = new Request.Builder().url(url).build();
				Response response = builder.build().newCall(request).execute();
				if(response.code() == 200){
					total = response.body().contentLength();
					is =  response.body().byteStream();
				}else{
					Log.v("OKHTTP","server returned HTTP"+ response.code() + ": " +response.message());
					builder.build().newCall(new Request.Builder().url(url).addHeader("User-Agent", "eBook Search (Example)").build()).execute().body().close();
					response.body().close();
					return "Server returned HTTP " + response.code()
							+ ": " + response.message();
				}
			}

			// Delete any existing file
			File dir = new File(dirPath);
			File file = new File(getFilePath());
			// A file left from an earlier download of the same name is removed before writing
			// starts.
			if (!dir.exists()) {
				dir.mkdirs();
			} else if (file.exists()) {
				file.delete();
			}

			os = new FileOutputStream(file);

			byte data[] = new byte[4096];
			long downloaded = 0;
			long count;
			while ((count = is.read(data)) != -1) {
				// Cancellation is checked after each 4096-byte read. The partly written file stays
				// on disk.
				if (isCancelled()) {
					onCancelled();
					return "cancelled";
				}

				downloaded += count;
				// An unknown length is reported as -1, so progress is skipped. In long arithmetic,
				// 2048 bytes of 8192 gives 25, and large files do not overflow.
				if (total > 0) {
					onPublishProgress((int) (downloaded * 100 / total));
				}

				os.write(data, 0, (int) count);
			}
		} catch (Exception e) {
			// A cancellation from onCancelled() is passed on to the caller
			if (e instanceof DownloadCancelledException) {
				throw e;
			}
			e.printStackTrace();
			// Every other failure becomes the returned message, using the exception's toString.
			return e.toString();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				//Ignore
			}
			wl.release();
		}
		// Null tells the caller the whole body was written.
		return null;
	}
	/**
	 * Checked exception used only to signal that the user cancelled a download.
	 */
	public static class DownloadCancelledException extends Exception {
		private static final long serialVersionUID = 4002510281788926913L;
	}
}
