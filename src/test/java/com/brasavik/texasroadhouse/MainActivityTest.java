package com.brasavik.texasroadhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import vendor.VendorServer;

/**
 * Starts the app from MainActivity, with the vendor's server replaced by
 * VendorServer serving src/test/resources/vendor.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The storeId is left empty because no store was tapped; tappedStoreIsOpenedInSocial appends
	 * "202".
	 */
	private static final String SOCIAL_URL = "http://m.staging.agency.example/app/social.aspx?storeId=";
	/**
	 * This is captured when the class loads, before setUp replaces the default, so tearDown can
	 * restore it and the wrapper can delegate to it.
	 */
	private static final ProxySelector PROXIES = ProxySelector.getDefault();

	@Rule
	public TemporaryFolder emptyFolder = new TemporaryFolder();

	private VendorServer server;
	/**
	 * The list is synchronized because download threads add to it while the test thread reads it.
	 */
	private final List<Thread> fetchThreads = Collections.synchronizedList(new ArrayList<Thread>());

	@Before
	public void setUp() throws IOException {
		serve(new File("src/test/resources/vendor"));

		// Keep the thread of each request
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// HttpURLConnection asks the default selector for a proxy on the thread that opens
				// the connection. Delegating to the saved selector keeps serve's http.proxyHost
				// settings in effect.
				fetchThreads.add(Thread.currentThread());
				return PROXIES.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@After
	public void tearDown() {
		ProxySelector.setDefault(PROXIES);
		server.stop();
		// Clearing these properties keeps later tests in the same JVM from using a proxy port that
		// is now closed.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	// Send every http:// request of the app to a vendor server serving the folder
	private void serve(File folder) throws IOException {
		// A second call stops the running server, and the properties below then point at the new
		// server's port.
		if (server != null) {
			server.stop();
		}
		server = new VendorServer(folder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	private ActivityController<MainActivity> start() {
		// setup runs create, start and resume, so the download thread may already be running.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		finishDownloads();
		return main;
	}

	// Wait for the app's download threads and run what they hand to the UI thread
	private void finishDownloads() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads with default names are joined, which matches MainActivity's unnamed
			// download thread and skips the HTTP server's own threads.
			if (thread.getName().startsWith("Thread-")) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		// Idling the looper runs the tasks the threads posted with runOnUiThread, such as the
		// cursor requery.
		shadowOf(Looper.getMainLooper()).idle();
		// If the main thread appears here, a request was made on the UI thread.
		assertFalse("downloads on the UI thread", fetchThreads.contains(Looper.getMainLooper().getThread()));
	}

	// Tap a button of the main menu and start the section it opens
	private <T extends Activity> T open(MainActivity main, int buttonId, Class<T> section) {
		main.findViewById(buttonId).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(section.getName(), intent.getComponent().getClassName());
		// The section is built from the very intent the button started, so it gets the same
		// extras.
		T activity = Robolectric.buildActivity(section, intent).setup().get();
		finishDownloads();
		return activity;
	}

	private List<String> storeNames(MainActivity main) {
		ListView list = main.getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// With no view to reuse, getView inflates a new simple_list_item_1 row, whose root is
			// a TextView.
			names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return names;
	}

	@Test
	public void promosWithoutNetworkToastsAndStaysNotActive() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes MainActivity.haveInternet return false, so MainActivity
		// skips its download.
		shadowOf(manager).setActiveNetworkInfo(null);

		PromosActivity promos = open(start().get(), R.id.promosButton, PromosActivity.class);
		assertEquals(promos.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		// A null result means promoImage is not in the current layout at all.
		assertNull(promos.findViewById(R.id.promoImage));
	}

	@Test
	public void promoIsShownAndTappedThrough() {
		PromosActivity promos = open(start().get(), R.id.promosButton, PromosActivity.class);
		ImageView image = (ImageView) promos.findViewById(R.id.promoImage);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(8, bitmap.getWidth());

		image.performClick();
		WebView web = (WebView) promos.findViewById(R.id.promoWebView);
		assertEquals("http://www.steakhouse.example/promos/test.aspx", shadowOf(web).getLastLoadedUrl());

		List<String> pageViews = new ArrayList<String>();
		// The stub tracker logs page views under this tag only when dispatch is called, so these
		// entries show that dispatch ran.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			pageViews.add(item.msg);
		}
		assertTrue(pageViews.contains("page view: /promosView"));
		assertTrue(pageViews.contains("page view: /promoActiveTapped"));
	}

	@Test
	public void promoAnswering404StaysNotActive() throws IOException {
		// The empty folder makes the server answer 404 to every request.
		serve(emptyFolder.getRoot());
		PromosActivity promos = open(start().get(), R.id.promosButton, PromosActivity.class);
		assertNull(promos.findViewById(R.id.promoImage));
	}

	@Test
	public void socialLoadsSocialPage() {
		SocialActivity social = open(start().get(), R.id.socialButton, SocialActivity.class);
		WebView web = (WebView) social.findViewById(R.id.socialWebView);
		assertEquals(SOCIAL_URL, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void backKeyGoesBackInSocialHistory() {
		SocialActivity social = open(start().get(), R.id.socialButton, SocialActivity.class);
		WebView web = (WebView) social.findViewById(R.id.socialWebView);
		shadowOf(web).pushEntryToHistory(SOCIAL_URL);
		shadowOf(web).pushEntryToHistory("http://m.staging.agency.example/app/post.aspx");

		assertTrue(social.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(social.isFinishing());
	}

	@Test
	public void storesAreListedAndKeptInTheDatabase() throws IOException {
		List<String> both = Arrays.asList("North Store", "South Store");
		ActivityController<MainActivity> first = start();
		assertEquals(both, storeNames(first.get()));
		// Destroying the activity closes its connection, but the database file stays for the next
		// start within this test.
		first.destroy();

		// A second download updates the stores it already has
		ActivityController<MainActivity> second = start();
		assertEquals(both, storeNames(second.get()));
		second.destroy();

		// Every download now fails with 404, StoresTable's arrays stay null, and the list still
		// shows the stores saved earlier.
		serve(emptyFolder.getRoot());
		assertEquals(both, storeNames(start().get()));
	}

	@Test
	public void tappedStoreIsOpenedInSocial() {
		MainActivity main = start().get();
		ListView list = main.getListView();
		// Position 1 is "South Store" in the list order checked elsewhere, and tapping it saves
		// store ID "202".
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));

		SocialActivity social = open(main, R.id.socialButton, SocialActivity.class);
		WebView web = (WebView) social.findViewById(R.id.socialWebView);
		assertEquals(SOCIAL_URL + "202", shadowOf(web).getLastLoadedUrl());
	}
}
