/*
 * Checks DBStoresAdapter against Robolectric's in-memory SQLite: an update that misses, then
 * insert, lookup and delete, all by store ID.
 */
package com.brasavik.texasroadhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBStoresAdapterTest {

	@Test
	public void storesAreUpdatedFoundAndDeletedByStoreId() {
		DBStoresAdapter db = new DBStoresAdapter(RuntimeEnvironment.getApplication()).open();
		// An update of an unknown store ID returns false, and saveStores relies on that to fall
		// back to insert.
		assertFalse(db.updateStoreByStoreId("303", "West Store", "-97.80", "30.25"));

		db.insertStore("303", "West Store", "-97.80", "30.25");
		Cursor found = db.getStoreByStoreId("303");
		assertEquals("West Store", found.getString(found.getColumnIndex(DBStoresAdapter.KEY_DISPLAY_NAME)));
		found.close();

		// The delete takes the store ID string, not the row id, and returns true when a row went.
		assertTrue(db.deleteStoreById("303"));
		Cursor gone = db.getStoreByStoreId("303");
		assertEquals(0, gone.getCount());
		gone.close();
		db.close();
	}
}
