/*
 * Shows a web page in a WebView and turns downloads of book files into a download-and-open flow.
 * The page URL and title come from intent extras set by the static starters. When a page finishes
 * loading, its URL is stored, and injected JavaScript hands the page HTML back through a
 * JavaScript interface. Both values are passed on when a download starts. A download is handled
 * only if a book extension can be found in the URL or in the Content-Disposition filename. The
 * file is then fetched by a background task and opened with the MIME type for that extension.
 */
package com.selravex.core.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selravex.core.R;
import com.selravex.core.activity.generic.SelraVexActivity;
import com.selravex.core.config.ClassConfig;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.fragment.AbsBookFragment;
import com.selravex.core.util.AsyncTaskCompat;
import com.selravex.core.util.DownloadFileTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class BrowserActivity extends SelraVexActivity {
	
	SmoothProgressBar progressBar;
	WebView webView;
	/**
	 * Holds the URL of the last finished page, read from the WebView, and is passed as the base
	 * URL when a download starts.
	 */
	String lastUrl;
	/**
	 * Set asynchronously by the JavaScript bridge after each page finishes, so at download time it
	 * may still hold an earlier page's HTML.
	 */
	String lastHtmlContent;
	
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_URL = "url";
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventFirebaseUtils.sendUsageScreenMessageLog(this);
		
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		
		// An empty or missing title becomes null, so no blank title is shown before the page
		// loads.
		getSupportActionBar().setTitle(TextUtils.isEmpty(title) ? null : title);
		getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        
        
        // Cookies from pages are accepted, and they are synced with CookieSyncManager both after
        // each page and when a download starts.
        CookieManager.getInstance().setAcceptCookie(true);
        setContentView(R.layout.browser_activity);
        
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (SmoothProgressBar) findViewById(R.id.progressBar);
        
        webView.getSettings().setJavaScriptEnabled(true);
        
        
        webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				
				CookieSyncManager.getInstance().sync();
				
				// The URL is tried first, and the header's filename is tried only when the URL
				// yields no extension.
				String extension = DownloadFileTask.getBookPathExtensionFromURL(url);
				if (extension == null && contentDisposition != null) {
					//Extract file name
					//Content-Disposition: attachment; filename="book name.mobi"
					//Content-Disposition: attachment; filename="book name.txt"; filename*=UTF-8''book name.epub
					Pattern pattern = Pattern.compile("filename=\"(.+?)\"");
				
					Matcher matcher = pattern.matcher(contentDisposition);
					if (matcher.find() && matcher.groupCount() > 0) {
						extension = DownloadFileTask.getBookPathExtensionFromURL(matcher.group(1));
					}
				}
				
				// When no extension was found, nothing is done with the download.
				if (extension != null) {
					downloadAndOpenBookFromUrl(url, extension,lastUrl,lastHtmlContent);
				}
			}
		});
        
      //Programmatically add the javascript interface with the name "HTMLOUT"
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        
		webView.setWebViewClient(new WebViewClient() {
			
            // Keeps link navigation inside this WebView instead of leaving the page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return false;
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
            	progressBar.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	lastUrl = webView.getUrl();
            	// The injected script passes the whole document's outer HTML to
            	// MyJavaScriptInterface.processHTML, which is registered under the name HTMLOUT.
            	// The call completes later, so lastHtmlContent is not yet updated when this method
            	// returns.
            	view.loadUrl("javascript:HTMLOUT.processHTML(document.documentElement.outerHTML);");
            	super.onPageFinished(view, url);
            	// Falls back to the title passed in the intent when the page has none.
            	if (TextUtils.isEmpty(webView.getTitle())) {
            		getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));
            	} else {
            		getSupportActionBar().setTitle(webView.getTitle());
            	}
            	progressBar.setVisibility(View.GONE);
            	CookieSyncManager.getInstance().sync();
            }
        });
		
		// The bar starts hidden; onPageStarted shows it and onPageFinished hides it again.
		progressBar.setVisibility(View.GONE);
		
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
		
	}
	
	@Override
	protected int getAdViewHeight() {
		return 0;
	}
	
	/**
	 * A null URL is ignored before any dialog appears. Otherwise a downloading info dialog is
	 * shown and the download is started in the background.
	 */
	final void downloadAndOpenBookFromUrl(String url, String extension, String baseUrl, String htmlContents) {
		if (url == null) {
			return;
		}
		
		AbsBookFragment.DownloadingInfoDialog dialog = new AbsBookFragment.DownloadingInfoDialog(this);
		dialog.show();
		
		startDownloadBookInBackground(url, extension, baseUrl, htmlContents);
	}
	
	protected void startDownloadBookInBackground(String url, final String extension, String baseUrl, String htmlContents) {
		
		AsyncTaskCompat.execute(new DownloadFileTask(this, url, extension) {
			
			@Override
			public void onError(String error) {
				// Replaces the task's own error text with the app's download-failed string before
				// the default handling runs.
				super.onError(getString(R.string.download_progress_dialog_failed));
			}
			
			@Override
			public void onDownloadFinished(String filePath) {
				// extension is final so it can be read here once the download finishes. It selects
				// the MIME type used to open the saved file.
				String mimeType = DownloadFileTask.getMimeTypeForExtension(extension);
				DownloadFileTask.openDownloadedFile(BrowserActivity.this, null, filePath, mimeType);
			}
			
		}, new Void[0]);
		
	}

	class MyJavaScriptInterface {

		/**
		 * Called from the page's injected script rather than from Java code. The annotation is
		 * what exposes this method to JavaScript.
		 */
		@JavascriptInterface
		public void processHTML(String html) {
			lastHtmlContent = html;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first walks the WebView history and leaves the activity only when there is no
		// history left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_home_activity, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.action_home) {
			MainActivity.returnToHomeActivity(this);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Both starters target the class named in ClassConfig and set the same url and title extra
	 * keys that onCreate reads.
	 */
	public static void startBrowserActivityForResult(Fragment fragment, int requestCode, String url, String title) {
        Intent intent = new Intent(fragment.getActivity(), ClassConfig.BROWSER_ACTIVITY_CLASS);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        fragment.startActivityForResult(intent, requestCode);
    }
	
	public static void startBrowserActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, ClassConfig.BROWSER_ACTIVITY_CLASS);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }
	
}
