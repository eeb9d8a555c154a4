/*
 * Shows a promotion screen that starts on an inactive layout and checks for a network connection
 * on create and on every resume. With a connection, it fetches an XML feed on a background thread
 * and keeps the parsed image and link addresses in two fields. When the feed holds any Image
 * element, it switches to the active layout on the UI thread, downloads the image on the same
 * background thread and posts the bitmap to the screen. Tapping the promo opens its link in a
 * WebView, which needs the feed to have filled the link field first.
 */
package com.brasavik.texasroadhouse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * PromosActivity.java manages the screens and data associated with
 * the Promos section of the menu.
 */
public class PromosActivity extends Activity {

	/**
	 * Both fields are written by the background parse and read later, so they hold the values from
	 * the most recently completed load.
	 */
	private String imageUrl;
	private String promoUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promo_not_active);

		// Track each time this page view is viewed
		MainActivity.tracker.trackPageView("/promosView");
		MainActivity.tracker.dispatch();
		
		// See if network is available and continue if it is
		checkInternetForPromos();
	}

	@Override
	public void onResume() {
		// onResume follows onCreate, so a fresh launch runs the check and fetch twice.
		super.onResume();
		
		// See if network is available and continue if it is
		checkInternetForPromos();
	}
	
	// Check if the network is available and if it is call for promo info
	private void checkInternetForPromos() {
		// Network and parsing work runs on a new thread so the UI thread is not blocked, and each
		// call starts its own thread.
		if(MainActivity.haveInternet(getApplicationContext())) {
			// Load the promo info off the UI thread
			new Thread(new Runnable() {
				public void run() {
					loadLegendaryValues();
				}
			}).start();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), R.string.no_network, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	// Call the server for promo data and scrape the returned XML
	private void loadLegendaryValues() { 
		
		try {
			// Get the XML file from a URL
			String theURL = "http://www.steakhouse.example/sitefinity/services/vendor/app_proxy.asmx/GetPromoImagesForSmartPhone";
			URL url = new URL(theURL);  
			
			Log.d("VENDOR", url.toString());
			
			// Load the XML into a document
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			InputStream in = url.openStream();
			Document doc = db.parse(new InputSource(in));
			in.close();
			doc.getDocumentElement().normalize();
			
			// The next section loops through the document until it finds the "Image" tags and
			// then gathers up the child nodes
			NodeList  nodeList = doc.getElementsByTagName("Image");
			
			// Loop the nodeList to find the proper promo
			for (int i = 0; i < nodeList.getLength(); i++) {
				
				// Find  "Image" node
				Node node = nodeList.item(i);
				
				// Loop around the nodes looking for the right values
				for (int k = 0; k < node.getChildNodes().getLength(); k++) {
					
					// Save off the temp node
					Node temp = node.getChildNodes().item(k);
				
					// Now look for the diffrent node types and save thier values
					if (temp.getNodeName().equalsIgnoreCase("Title")){
						Log.d("VENDOR", temp.getTextContent());  // Title Text
					} else if (temp.getNodeName().equalsIgnoreCase("ImageUrl")){
						// Each Image element overwrites the fields. With three Image elements the
						// third one's values win, and if the third lacks ImageUrl the second one's
						// address stays.
						imageUrl = temp.getTextContent();  // Image URL
						Log.d("VENDOR", temp.getTextContent());
					} else if (temp.getNodeName().equalsIgnoreCase("Url")){
						promoUrl = temp.getTextContent();  // Promo URL
						Log.d("VENDOR", temp.getTextContent());
					} 
				} 
			}  

			// Display the last promo that was found
			if (nodeList.getLength() > 0) {
				// Runs only when at least one Image element arrived; an empty feed leaves the
				// inactive layout in place.
				loadPromo();
			}
		} 
		catch (Exception e) {
			// Any network, parse or URL error is only logged, leaving the inactive layout showing.
			Log.d("VENDOR", e.toString());
		} 
	}
	
	// Load the promo into the UI and start the download of the promo image
	private void loadPromo() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Posted before the bitmap update below, so the UI thread's queue applies the
				// active layout before the promo image view is looked up.
				setContentView(R.layout.promo_active);
			}
		});
		// The download runs on the calling background thread.
		downloadFile(imageUrl);
	}

	// Call to download the images from the server
	private void downloadFile(String fileUrl) {
		
		URL myFileUrl = null;
		
		// Set the image URL
		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A malformed address ends the download with only a printed trace.
			return;
		}
		
		// Connect to the URL and download the images
		try {
			HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			
			// decodeStream returns null when the bytes are not a readable image, and the view then
			// shows no picture.
			final Bitmap bmImg = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			runOnUiThread(new Runnable() {
				public void run() {
					// Get a reference to the the drawable spot to display the promo
					ImageView promoImageView = (ImageView) findViewById(R.id.promoImage);
					promoImageView.setImageBitmap(bmImg);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Loads the detail web page from the promo
	public void loadPromoWebView(View v) {
		setContentView(R.layout.promo_web_view);
		
		// Track each time this promo web view is viewed
		MainActivity.tracker.trackPageView("/promoActiveTapped");
		MainActivity.tracker.dispatch();
		
		// Setup and present the WebView
		WebView promoWebView = (WebView) findViewById(R.id.promoWebView);
		promoWebView.getSettings().setJavaScriptEnabled(true);
		promoWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Loads whatever link the last parse stored; if no feed has completed, promoUrl is still
		// null.
		promoWebView.loadUrl(promoUrl);
	}
}
