/*
 * Shows a social page in a WebView whose address carries the store id saved in preferences.
 * onCreate sets the layout and builds the page. The back key walks the WebView's own history, and
 * any other key, including back with no history left, reloads the page before normal key handling.
 * Link taps stay inside the same WebView through the nested client.
 */
package com.brasavik.texasroadhouse;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * SocialActivity.java manages the screens and data associated with
 * the Social section of the menu.
 */
public class SocialActivity extends Activity {

	private String storeId;
	private String socialUrl;
	private WebView socialWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_web_view);
				
		// Check for the store ID and continue loading the web view
		loadSocialWebView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	// Set up the Social WebView
	public void loadSocialWebView() {	

		// Get the store ID
		checkStoreId();
		
		// Setup the URL with store ID
		socialUrl = "http://m.staging.agency.example/app/social.aspx?storeId=" + storeId;
		Log.d("VENDOR", "Loading URL: " + socialUrl);
		
		// Setup and show web view
		socialWebView = (WebView) findViewById(R.id.socialWebView);
		socialWebView.getSettings().setJavaScriptEnabled(true);
		socialWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		socialWebView.loadUrl(socialUrl); 
		
		// Set the WebViewClient to force links to open here
		socialWebView.setWebViewClient(new SocialWebViewClient());
	}

	// Get the saved store ID from the preferences
	public void checkStoreId() {
		SharedPreferences settings = getSharedPreferences("TexasRoadhousePreferences", MODE_PRIVATE);

		// "false" is the default returned when no store has been saved; the id then becomes empty,
		// and the page is requested with an empty storeId parameter.
		String storeId = settings.getString("storeId", "false");
		if(storeId != "false" && storeId != null) {
			// There is a store selected
			this.storeId = storeId;
		} else {
			this.storeId = "";
		}
	}
	
	// Send the back event to the web view history, otherwise reload the page and pass the key on
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    boolean click = true;
	    
	    if(keyCode == KeyEvent.KEYCODE_BACK && socialWebView.canGoBack()) {
	            socialWebView.goBack();
	            click = true;
	            
	            Log.d("VENDOR", "BACK button");
	    } else {
	    	loadSocialWebView();
	    	// Any key other than back with history reloads the page before passing the key on, so
	    	// back on the first page reloads it and then the activity handles back as usual.
	    	click = super.onKeyDown(keyCode, event);
	    }
	 
	    return click;
	}	
	
	// Force link click to load within the webview
	private class SocialWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation in this view instead of
			// handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
