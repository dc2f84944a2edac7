/*
 * Shows the web page named by the launching intent's data string in a WebView, keeping a progress
 * bar up until a page other than about:blank finishes loading. A new intent reuses the same view:
 * it hides it, loads about:blank to clear the old page, then loads the new URL. Load errors, SSL
 * errors, the back button and the View-taking close method all go through close(). When this
 * activity is alone in its task, close() first starts the app's launcher activity, so the user
 * lands in the app instead of leaving it.
 */
package com.melrerel.internal.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.sdk.R;

import java.io.File;

public class LandingPage extends AppCompatActivity
{
	public static final String ABOUT_BLANK = "about:blank";

	private WebView webView;
	private static Logger log = LoggerFactory.getLogger();
	private static Logger devLog = LoggerFactory.getDevLogger();
	private ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws when content
		// already exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(R.layout.activity_landing_page);

		progressBar = findViewById(R.id.melrerel_default_inbox_message_progress_bar);

		// get the Refferences of views
		webView = findViewById(R.id.melrerel_default_landing_page_webview);
		
		final WebSettings mObjWebSetting = webView.getSettings();

		// The page starts hidden behind the progress bar; onPageFinished swaps the two once a real
		// page has loaded.
		progressBar.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		devLog.d("webview hidden");
		mObjWebSetting.setJavaScriptEnabled(true);

		webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

		mObjWebSetting.setDomStorageEnabled(true);
		mObjWebSetting.setJavaScriptEnabled(true);
		mObjWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		mObjWebSetting.setDefaultTextEncodingName("utf-8");
		// -------------- Cache Management Start --------------------
		File cacheDirectory = getCacheDir();
		if (!cacheDirectory.exists())
		{
			cacheDirectory.mkdirs();
		}
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// -------------- Cache Management End --------------------
		// clicked links are loaded in this same web view instead of
		// being forwarded to another application
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A failed load leaves the landing page instead of showing the WebView's error
				// page.
				close();
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Cancelling stops the load of the page with the certificate error, and the
				// activity then closes.
				handler.cancel();
				close();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{

				// Returning true tells the WebView the host handled the navigation, so the URL is
				// loaded once, here, into this same view.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// onNewIntent loads about:blank before the new URL, so two finishes arrive: the
				// blank one keeps the spinner up and the real URL's one reveals the page.
				if (!ABOUT_BLANK.equals(url))
				{
					progressBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
				devLog.d("page loaded, show webview", url);
			}
		});

		if (getIntent() != null)
		{
			webView.loadUrl(getIntent().getDataString());
			log.d("Displaying landing page activity with url", getIntent().getDataString());

		}
	}


	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		devLog.d("webview hidden");
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// Clearing the old page first means the previous content is not what shows while the new
		// URL loads.
		webView.loadUrl(ABOUT_BLANK);
		// Stored so later getIntent() calls return the newest intent, not the one that created the
		// activity.
		setIntent(intent);
		webView.loadUrl(intent.getDataString());
		log.d("Displaying landing page activity with url", intent.getDataString());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

	}

	/**
	 * Takes a View so it fits the shape of a click handler; the view itself is not used.
	 */
	public void close(View cancellationView)
	{
		close();
	}

	@Override
	public void onBackPressed()
	{
		// Back does not step through the WebView's history; it always leaves the landing page.
		close();
	}

	private void close()
	{
		// True when no other activity sits below this one, for example when it was opened straight
		// from outside the app. If no launcher intent can be built, the activity just finishes.
		if (isTaskRoot())
		{
			Intent appIntent = UiUtils.getAppOpenIntent(this);
			if (appIntent != null)
			{
				startActivity(appIntent);
			}
		}
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}


}
