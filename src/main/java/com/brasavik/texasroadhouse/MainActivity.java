/*
 * Shows the main menu: buttons that open the promos and social screens, and a list of stores read
 * from the local database. onCreate binds a cursor from dbStores to the list. If a network is up,
 * a background thread downloads the stores through StoresTable, writes them over a second database
 * connection, and then requeries the cursor on the UI thread so the list refreshes. Tapping a
 * store saves its store ID in shared preferences, and the social screen's URL then carries that
 * ID.
 */
package com.brasavik.texasroadhouse;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * MainActivity.java is the main menu: it opens the Promos and Social
 * sections and lists the stores kept in the database.
 */
public class MainActivity extends ListActivity {

	// Tracks the page views of every section
	public static GoogleAnalyticsTracker tracker;

	/**
	 * Opened in onCreate and closed in onDestroy; the list's cursor reads from this connection.
	 */
	private DBStoresAdapter dbStores;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Each onCreate replaces the static tracker, so every caller of MainActivity.tracker
		// shares the newest one.
		tracker = new GoogleAnalyticsTracker();

		// Open the database and list the stores by their display name
		dbStores = new DBStoresAdapter(this);
		dbStores.open();
		final Cursor cursor = dbStores.getAllStores();
		// The activity deactivates, requeries and closes this cursor as it stops, restarts and is
		// destroyed.
		startManagingCursor(cursor);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
				new String[] { DBStoresAdapter.KEY_DISPLAY_NAME }, new int[] { android.R.id.text1 }));

		// Keep the downloaded stores in the database off the UI thread, then list them again
		if(haveInternet(getApplicationContext())) {
			// The thread has no name, so it gets the default "Thread-N" name, and MainActivityTest
			// uses that name to find and join it.
			new Thread(new Runnable() {
				public void run() {
					saveStores();
					runOnUiThread(new Runnable() {
						public void run() {
							// Requery must run on the UI thread because the adapter redraws the
							// list when the cursor changes; this reads the table again and picks
							// up the stores just saved.
							cursor.requery();
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dbStores.close();
	}

	// Download all the stores and update or insert each one in the database
	// with its own connection, as the activity may close dbStores meanwhile
	private void saveStores() {
		StoresTable stores = new StoresTable();
		stores.getStores();
		DBStoresAdapter storesDb = new DBStoresAdapter(this).open();

		// The arrays stay null when the download failed
		if(stores.storeId != null) {
			for (int i = 0; i < stores.storeId.length; i++) {
				// The update returns false when no row has this store ID, so only new stores are
				// inserted. A second download therefore updates the rows it already has and adds
				// no duplicates.
				if(!storesDb.updateStoreByStoreId(stores.storeId[i], stores.storeDisplayName[i], stores.gpsLongitude[i], stores.gpsLatitude[i])) {
					storesDb.insertStore(stores.storeId[i], stores.storeDisplayName[i], stores.gpsLongitude[i], stores.gpsLatitude[i]);
				}
			}
		}
		storesDb.close();
	}

	// Save the tapped store's ID in the preferences for the Social section
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = (Cursor) getListAdapter().getItem(position);
		SharedPreferences.Editor editor = getSharedPreferences("TexasRoadhousePreferences", MODE_PRIVATE).edit();
		// This saves the store_id column, not the row id the list passes in. In the tests, tapping
		// position 1 saves "202".
		editor.putString("storeId", cursor.getString(cursor.getColumnIndex(DBStoresAdapter.KEY_STORE_ID)));
		editor.commit();
	}

	// Open the Promos section
	public void openPromos(View v) {
		startActivity(new Intent(this, PromosActivity.class));
	}

	// Open the Social section
	public void openSocial(View v) {
		startActivity(new Intent(this, SocialActivity.class));
	}

	// Check if the network is available
	public static boolean haveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active.
		return info != null && info.isConnected();
	}
}
